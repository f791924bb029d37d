package dj.dd.electricscreen.api;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import dj.dd.electricscreen.config.AppConfig;

/**
 * Makes one HTTP request on the calling thread and hands the answer to a callback.
 */
public class ApiClient {

    public interface ApiCallback {
        void onSuccess(int code, String body);

        void onFailure(int code, String body);
    }

    /**
     * An empty baseUrl means the app-list server of AppConfig; post chooses POST over GET. A 2xx
     * answer goes to onSuccess, any other answer to onFailure, and an I/O error to onFailure with
     * code -1.
     */
    public static void request(String baseUrl, String path, boolean post, ApiCallback callback) {
        HttpURLConnection connection = null;
        try {
            String url = (baseUrl.isEmpty() ? AppConfig.appListServerUrl : baseUrl) + path;
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(post ? "POST" : "GET");
            int code = connection.getResponseCode();
            if (code >= 200 && code < 300) {
                callback.onSuccess(code, read(connection.getInputStream()));
            } else {
                callback.onFailure(code, read(connection.getErrorStream()));
            }
        } catch (IOException e) {
            callback.onFailure(-1, e.toString());
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null)
            return "";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; )
            out.write(buffer, 0, n);
        in.close();
        return out.toString("UTF-8");
    }
}
