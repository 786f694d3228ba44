// Stand-in for a download library under short names (not served): downloads a URL with its headers into
// dirPath/fileName with OkHttp on a background thread; start, progress and the end are told on the main thread.
package e.b.q;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import e.b.c;
import e.b.d_2;
import e.b.e_2;
import e.b.f_2;
import e.b.i_2;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class a {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String url;
    private final String dirPath;
    private final String fileName;
    private final Map<String, String> headers;
    private f_2 startListener;
    private e_2 progressListener;

    a(String url, String dirPath, String fileName, Map<String, String> headers) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
        this.headers = headers;
    }

    public a F(f_2 listener) {
        startListener = listener;
        return this;
    }

    /**
     * The pause listener is dropped, so it is never called; the library this imitates keeps it and
     * calls it when a download is paused.
     */
    public a D(d_2 listener) {
        return this;
    }

    /**
     * The cancel listener is dropped too, and this class has no way to cancel a download, unlike
     * the library, which calls that listener on cancel.
     */
    public a C(e.b.b listener) {
        return this;
    }

    public a E(e_2 listener) {
        progressListener = listener;
        return this;
    }

    // starts the download
    public void K(c listener) {
        new Thread(() -> {
            try {
                download();
                mainHandler.post(listener::a);
            } catch (Exception exception) {
                e.b.a error = new e.b.a(exception.getMessage());
                mainHandler.post(() -> listener.b(error));
            }
        }).start();
    }

    private void download() throws IOException {
        Request.Builder request = new Request.Builder().url(url);
        headers.forEach(request::header);
        try (Response response = CLIENT.newCall(request.build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " " + response.message());
            }
            if (startListener != null) {
                mainHandler.post(startListener::a);
            }
            ResponseBody body = response.body();
            long total = body.contentLength();
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(new File(dirPath, fileName))) {
                byte[] buffer = new byte[64 * 1024];
                long done = 0;
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (progressListener != null) {
                        i_2 progress = new i_2(done, total);
                        mainHandler.post(() -> progressListener.a(progress));
                    }
                }
            }
        }
    }
}
