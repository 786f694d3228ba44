/*
 * Gson target for the video JSON: data.video holds playAddr and cover, each with a urlList of
 * addresses. Any level missing from the JSON stays null, so callers check each getter before going
 * deeper.
 */
package com.example.videodownloader.tik.model.response;

import java.util.List;

public class VideoResponse {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private Video video;

        public Video getVideo() {
            return video;
        }
    }

    public static class Video {
        private Address playAddr;
        private Address cover;

        public Address getPlayAddr() {
            return playAddr;
        }

        public Address getCover() {
            return cover;
        }
    }

    public static class Address {
        private List<String> urlList;

        public List<String> getUrlList() {
            return urlList;
        }
    }
}
