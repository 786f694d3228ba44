/*
 * Declares the GET calls to the API server and the video site; each takes its full or relative
 * address through @Url and, for the API, the encrypted link as the token query.
 */
package com.example.videodownloader.tik.api;

import com.example.videodownloader.tik.model.response.VideoResponse;
import com.example.videodownloader.tik.utils.DownloadRequest;
import com.example.videodownloader.tik.utils.VideoPost;

import h.d0;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface VideoApi {

    @GET
    Call<VideoPost> fetchVideoInfo(@Url String path, @Query("token") String token);

    @GET
    Call<DownloadRequest> fetchDownloadInfo(@Url String path, @Query("token") String token, @Query("url") String url);

    /**
     * The caller picks the User-Agent sent with the page request.
     */
    @GET
    Call<d0> fetchPage(@Header("User-Agent") String userAgent, @Url String url);

    @GET
    Call<VideoResponse> fetchTikTokVideo(@Url String path, @Query("token") String token);
}
