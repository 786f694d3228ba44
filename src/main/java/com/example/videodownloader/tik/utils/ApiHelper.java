/*
 * Gives the API's relative paths and pulls values out of a video page's text by key, without
 * parsing the page.
 */
package com.example.videodownloader.tik.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiHelper {

    public static String getVideoInfoPath() {
        return "api/video/info";
    }

    public static String getDownloadPath() {
        return "api/video/download";
    }

    // the addresses and the web id in the video page's data; null where the page has none
    public static ParsedVideoInfo parseResponse(String html) {
        ParsedVideoInfo info = new ParsedVideoInfo();
        info.videoUrl = find(html, "playAddr");
        info.audioUrl = find(html, "musicUrl");
        info.imageUrl = find(html, "cover");
        info.cookieId = find(html, "webId");
        return info;
    }

    private static String find(String html, String key) {
        Matcher matcher = Pattern.compile("\"" + key + "\"\\s*:\\s*\"([^\"]*)\"").matcher(html);
        return matcher.find() ? matcher.group(1) : null;
    }
}
