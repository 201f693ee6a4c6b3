/*
 * Holds a notification's title and body text as plain mutable strings with no validation.
 */
package com.fenlenix.de.utility;

/**
 * Represents a notification item.
 */
public class Notification {

    /**
     * Both texts start empty, so getters return non-null until a setter stores null.
     */
    private String bodyText = "";
    private String titleText = "";

    public String getBodyText() {
        return bodyText;
    }

    public void setBodyText(String bodyText) {
        this.bodyText = bodyText;
    }

    public String getTitleText() {
        return titleText;
    }

    public void setTitleText(String titleText) {
        this.titleText = titleText;
    }
}
