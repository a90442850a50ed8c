/*
 * Fetches an RSS feed off the main thread: doInBackground opens and parses the URL stream, then
 * onPostExecute hands the entries or a connection failure to the callback, with the exception
 * field as the only link between the two phases.
 */
package com.nornevio.superheroskinsminecraft.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.nornevio.superheroskinsminecraft.interfaces.IAsyncTask;
import com.nornevio.superheroskinsminecraft.models.rss.RSSEntry;

import java.net.URL;
import java.util.List;

import org.xml.sax.InputSource;

public class RssAsyncTask extends AsyncTask<Void, Void, List<RSSEntry>> {
    private URL url;
    private String urlStr;
    private RSSParser parser;
    private IAsyncTask asyncTask;
    private Context context;
    /**
     * Written in the background phase and read afterwards to choose which callback runs.
     */
    private Exception exception = null;

    public RssAsyncTask() {
    }

    public RssAsyncTask(String url, IAsyncTask task, Context context) {
        this.urlStr = url;
        asyncTask = task;
        this.context = context;
    }

    @Override
    protected List<RSSEntry> doInBackground(Void... params) {
        // Stays null when opening or parsing fails.
        List<RSSEntry> rssEntryList = null;
        try {
            parser = new RSSParser();
            url = new URL(urlStr);
            rssEntryList = parser.parse(new InputSource(url.openStream()));
        } catch (Exception e) {
            // Any failure, including a malformed URL string, is caught here instead of
            // propagating.
            exception = e;
        }

        return rssEntryList;
    }

    @Override
    protected void onPostExecute(final List<RSSEntry> rssEntryList) {
        // Whatever the parser returned, even null, is passed on when nothing was thrown.
        if (exception == null) {
            asyncTask.onLoadFinished(rssEntryList);
        } else {
            asyncTask.onConnectionInternet();
        }
    }
}
