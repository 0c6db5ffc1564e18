/*
 * Holds one push as the server answers it; DxJsonUtil.getPushInfo builds it from the last entry of
 * the push array. Its fields are set once in the constructor and only read through getters
 * afterwards.
 */
package com.pelrorel.models;

/** One push: its type (DxNotification's *_MODE), texts and links */
public class DxInfo {
    private String type;
    private String title;
    private String content;
    private String iconLink;
    private String websiteLink;
    private String downloadLink;
    private String advice;
    private float nextPush;  // hours until the next push

    /**
     * Takes every field at once and has no setters, so a changed push means building a new DxInfo.
     */
    public DxInfo(String type, String title, String content, String iconLink, String websiteLink,
            String downloadLink, String advice, float nextPush) {
        this.type = type;
        this.title = title;
        this.content = content;
        this.iconLink = iconLink;
        this.websiteLink = websiteLink;
        this.downloadLink = downloadLink;
        this.advice = advice;
        this.nextPush = nextPush;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getIconLink() {
        return iconLink;
    }

    public String getWebsiteLink() {
        return websiteLink;
    }

    public String getDownloadLink() {
        return downloadLink;
    }

    public String getAdvice() {
        return advice;
    }

    public float getNextPush() {
        return nextPush;
    }
}
