/*
 * Gson target for the download info: method, path and token.
 */
package com.example.videodownloader.tik.utils;

public class DownloadRequest {
    public String method;
    public String path;
    public String token;
}
