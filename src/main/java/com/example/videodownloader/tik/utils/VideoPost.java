/*
 * Gson target for the API's video info: the details a preview shows, plus the addresses of the
 * video, its sound and its thumbnail; fields missing from the JSON stay null.
 */
package com.example.videodownloader.tik.utils;

public class VideoPost {
    private String name;
    private String username;
    private String caption;
    private String videoUrl;
    private String mp3Url;
    private String thumbnailUrl;

    public String getName() {
        return name;
    }

    public String getUsername() {
        return username;
    }

    public String getCaption() {
        return caption;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getMp3Url() {
        return mp3Url;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }
}
