/*
 * Plain data holder for one message: a numeric id plus title, description and link strings, each
 * read and written through its own getter and setter with no checks or defaults.
 */
package com.telnera.mobile.messaging;

public class Message {
    private int id;
    private String title;
    private String description;
    private String link;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
