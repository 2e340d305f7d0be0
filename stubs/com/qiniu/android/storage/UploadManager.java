/**
 * Stand-in for the QiNiu upload SDK's UploadManager (not available here): uploads the file to the
 * app's server stand-in, an HTTP POST of the raw bytes to
 * &lt;host&gt;qiniu/upload/?key=&lt;key&gt;&amp;token=&lt;token&gt; (host: system property api.host, else
 * BaseHttp.HOST), which answers {"key": ...}. The upload runs off the main thread; the handler is
 * called on the main looper.
 */
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.garvinor.http.BaseHttp;
import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class UploadManager {
    /** The zone does not matter here: every upload goes to the server stand-in. */
    public UploadManager(Configuration config) {
    }

    /**
     * The options argument is ignored, so progress reporting, cancellation and extra upload
     * parameters that the SDK takes from UploadOptions have no effect here.
     */
    public void put(final String filePath, final String key, final String token,
                    final UpCompletionHandler handler, UploadOptions options) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String answerKey = key;
                ResponseInfo info;
                JSONObject response = null;
                try {
                    String host = System.getProperty("api.host", BaseHttp.HOST);
                    // A null key throws here and ends as status -1, whereas the SDK accepts a null
                    // key and lets the server name the file.
                    URL url = new URL(host + "qiniu/upload/?key=" + URLEncoder.encode(key, "UTF-8")
                            + "&token=" + URLEncoder.encode(token, "UTF-8"));
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/octet-stream");
                    File file = new File(filePath);
                    // Each upload is one POST of the whole file, with no retry and no resumable
                    // chunked upload for large files as in the SDK.
                    conn.setFixedLengthStreamingMode(file.length());
                    try (InputStream in = new FileInputStream(file); OutputStream out = conn.getOutputStream()) {
                        copy(in, out);
                    }
                    int status = conn.getResponseCode();
                    InputStream body = status < 400 ? conn.getInputStream() : conn.getErrorStream();
                    String text = body == null ? "" : read(body);
                    conn.disconnect();
                    if (status == 200) {
                        response = new JSONObject(text);
                        answerKey = response.optString("key", key);
                        info = new ResponseInfo(status, null);
                    } else {
                        info = new ResponseInfo(status, text);
                    }
                } catch (Exception e) {
                    info = new ResponseInfo(-1, e.toString());
                }
                final String finalKey = answerKey;
                final ResponseInfo finalInfo = info;
                final JSONObject finalResponse = response;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        handler.complete(finalKey, finalInfo, finalResponse);
                    }
                });
            }
        }).start();
    }

    private static void copy(InputStream in, OutputStream out) throws java.io.IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            copy(in, out);
        } finally {
            in.close();
        }
        return out.toString("UTF-8");
    }
}
