/*
 * Holds one feed item's title, link and description as plain mutable fields that RSSParser fills
 * while reading, each left null when the item lacks that element.
 */
package com.nornevio.superheroskinsminecraft.models.rss;

/**
 * One item of an RSS feed.
 */
public class RSSEntry {
    private String title;
    private String link;
    private String description;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
