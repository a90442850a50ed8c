/*
 * Callback contract that receives a finished list of RSS entries, or a connection-related notice.
 */
package com.nornevio.superheroskinsminecraft.interfaces;

import com.nornevio.superheroskinsminecraft.models.rss.RSSEntry;

import java.util.List;

public interface IAsyncTask {
    void onLoadFinished(List<RSSEntry> items);
    void onConnectionInternet();
}
