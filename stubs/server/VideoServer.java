/*
 * Stand-in for the app's API server and the video site, which can't be had here: one small JDK-only HTTP server
 * on 127.0.0.1. All it answers is computed from the request and a folder of media files:
 * <id>.mp4, <id>.mp3, <id>.jpg, and <id>.properties (name, username, caption) for the videos it holds details for.
 *
 *   java stubs/server/VideoServer.java PORT FOLDER [--no-api]     (--no-api: the API is down, the site is up)
 *
 * API:  GET /api/video/info?token=T            VideoPost; without videoUrl for a video without details
 *       GET /api/video/download?token=T&url=U  DownloadRequest: the site's video JSON and a token
 * Site: GET .../video/<id>                     the video page: play, music and cover addresses, web id
 *       GET .../video/<id>.json?token=T        VideoResponse: play and cover address lists
 *       GET /media/<file>                      a media file
 *       GET /play/<file>                       a media file for the page's player: wants a browser's User-Agent,
 *                                              a Referer and the page's web id as the tt_webid cookie
 * A token is the link, encrypted as the app's utils.Keys does; one that does not decrypt gets 403, an unknown video 404.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class VideoServer {

    static final String KEY = "3f9c1a7e5b2d4c8a"; // the app's api_key string
    private static final Pattern VIDEO = Pattern.compile("/video/(\\w+)(\\.json)?$");

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), new File(args[1]), !Arrays.asList(args).contains("--no-api"));
        System.out.println("Serving " + args[1] + " on http://127.0.0.1:" + args[0] + "/");
    }

    public static HttpServer start(int port, File folder, boolean withApi) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange, folder, withApi);
            } catch (Exception e) {
                send(exchange, 500, "text/plain", e.toString());
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange, File folder, boolean withApi) throws Exception {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        Matcher video = VIDEO.matcher(path);
        if (path.startsWith("/api/")) {
            String link = decrypt(query.get("token"));
            String id = videoId(folder, link);
            if (!withApi || !(path.equals("/api/video/info") || path.equals("/api/video/download"))) {
                send(exchange, 404, "text/plain", "no such API");
            } else if (link == null || path.endsWith("download") && !link.equals(query.get("url"))) {
                send(exchange, 403, "text/plain", "bad token");
            } else if (id == null) {
                send(exchange, 404, "text/plain", "unknown video");
            } else if (path.endsWith("info")) {
                send(exchange, 200, "application/json", videoPost(folder, id, base));
            } else {
                send(exchange, 200, "application/json", json("method", "GET", "path", base + "/video/" + id + ".json", "token", query.get("token")));
            }
        } else if (path.startsWith("/media/") || path.startsWith("/play/")) {
            File file = new File(folder, new File(path).getName());
            String cookie = exchange.getRequestHeaders().getFirst("Cookie");
            String userAgent = exchange.getRequestHeaders().getFirst("User-Agent");
            if (!file.isFile()) {
                send(exchange, 404, "text/plain", "no such file");
            } else if (path.startsWith("/play/") && (userAgent == null || !userAgent.startsWith("Mozilla/")
                    || exchange.getRequestHeaders().getFirst("Referer") == null
                    || cookie == null || !cookie.contains("tt_webid=" + webId(file.getName().replaceAll("\\..*", "")) + ";"))) {
                send(exchange, 403, "text/plain", "not the page's player");
            } else {
                exchange.sendResponseHeaders(200, file.length());
                Files.copy(file.toPath(), exchange.getResponseBody());
            }
        } else if (video.find() && videoId(folder, path) != null) {
            String id = video.group(1);
            if (video.group(2) == null) {
                send(exchange, 200, "text/html", page(folder, id, base));
            } else if (!id.equals(linkId(decrypt(query.get("token"))))) {
                send(exchange, 403, "text/plain", "bad token");
            } else {
                String urlList = "{\"urlList\":[\"%s/media/%s.%s\"]}";
                send(exchange, 200, "application/json", "{\"data\":{\"video\":{\"playAddr\":" + String.format(urlList, base, id, "mp4")
                        + ",\"cover\":" + String.format(urlList, base, id, "jpg") + "}}}");
            }
        } else {
            send(exchange, 404, "text/plain", "unknown video");
        }
    }

    // the API's video info: details and addresses for a video with details, the thumbnail alone otherwise
    private static String videoPost(File folder, String id, String base) throws IOException {
        File details = new File(folder, id + ".properties");
        if (!details.isFile()) {
            return json("thumbnailUrl", base + "/media/" + id + ".jpg");
        }
        Properties properties = new Properties();
        try (Reader reader = new FileReader(details, StandardCharsets.UTF_8)) {
            properties.load(reader);
        }
        return json("name", properties.getProperty("name", ""), "username", properties.getProperty("username", ""),
                "caption", properties.getProperty("caption", ""), "videoUrl", base + "/media/" + id + ".mp4",
                "mp3Url", base + "/media/" + id + ".mp3", "thumbnailUrl", base + "/media/" + id + ".jpg");
    }

    // the video page: its data names the files that the folder holds for the video
    private static String page(File folder, String id, String base) {
        StringBuilder data = new StringBuilder("{\"id\":\"" + id + "\"");
        String[][] fields = {{"playAddr", "/play/", ".mp4"}, {"musicUrl", "/media/", ".mp3"}, {"cover", "/media/", ".jpg"}};
        for (String[] field : fields) {
            if (new File(folder, id + field[2]).isFile()) {
                data.append(",\"").append(field[0]).append("\":\"").append(base).append(field[1]).append(id).append(field[2]).append('"');
            }
        }
        data.append(",\"webId\":\"").append(webId(id)).append("\"}");
        return "<!DOCTYPE html><html><head><title>" + id + "</title></head><body>"
                + "<script id=\"video-data\" type=\"application/json\">" + data + "</script></body></html>";
    }

    private static String webId(String id) {
        return Integer.toUnsignedString(("web" + id).hashCode());
    }

    private static String linkId(String link) {
        Matcher matcher = link == null ? null : Pattern.compile("/video/(\\w+)").matcher(link);
        return matcher != null && matcher.find() ? matcher.group(1) : null;
    }

    // the id of the video that a link names, when the folder holds any file of it
    private static String videoId(File folder, String link) {
        String id = linkId(link);
        String[] files = id == null ? null : folder.list((dir, name) -> name.startsWith(id + "."));
        return files != null && files.length > 0 ? id : null;
    }

    private static String decrypt(String token) {
        try {
            byte[] bytes = Base64.getUrlDecoder().decode(token);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(bytes, 0, 16));
            return new String(cipher.doFinal(bytes, 16, bytes.length - 16), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] nameValue = pair.split("=", 2);
            query.put(nameValue[0], nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
        }
        return query;
    }

    private static String json(String... namesAndValues) {
        StringBuilder json = new StringBuilder("{");
        for (int i = 0; i < namesAndValues.length; i += 2) {
            String value = namesAndValues[i + 1].replace("\\", "\\\\").replace("\"", "\\\"");
            json.append(i == 0 ? "" : ",").append('"').append(namesAndValues[i]).append("\":\"").append(value).append('"');
        }
        return json.append('}').toString();
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
