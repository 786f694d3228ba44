/*
 * Holds what parseResponse found in a page; a key it did not find stays null.
 */
package com.example.videodownloader.tik.utils;

public class ParsedVideoInfo {
    public String videoUrl;
    public String audioUrl;
    public String imageUrl;
    public String cookieId;
}
