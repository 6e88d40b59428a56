/*
 * Sends each API call as one blocking HttpURLConnection request to the base URL plus a path, and
 * returns the response body as a UTF-8 string. The public methods only shape the path and body.
 * request writes the body, reads either the answer or the error JSON, and maps failures to
 * exceptions, while read drains a stream. The base URL is static and shared, so setBaseUrl affects
 * every later request. Calls block and must run off Android's main thread.
 */
package com.sina.weibo.net;

import android.content.Context;
import android.net.Uri;

import com.sina.weibo.exception.ApiException;
import com.sina.weibo.exception.WeiboApiException;
import com.sina.weibo.exception.WeiboIOException;
import com.sina.weibo.models.JsonUserInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Client of the app's server API over HTTP. The base URL is {@link #setBaseUrl}, else the system
 * property "card.api.base", else a server on this machine. The server answers an error with
 * {@code {"error_code": n, "error": "..."}}: codes below 20000 (bad request) throw
 * {@link ApiException}, the others (unknown data) {@link WeiboApiException}; a failed connection
 * throws {@link WeiboIOException}.
 */
public class DataSourceManager {

    /**
     * getInstance ignores its Context and always returns this one instance.
     */
    private static final DataSourceManager INSTANCE = new DataSourceManager();
    private static String baseUrl;

    public static DataSourceManager getInstance(Context context) {
        return INSTANCE;
    }

    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    public static String getBaseUrl() {
        // The property is read on every call, so a change to it takes effect on the next request.
        return baseUrl != null ? baseUrl : System.getProperty("card.api.base", "http://127.0.0.1:8765");
    }

    /** The content of the page {@code pageId}, as the given user (null: a visitor) sees it. */
    public String getPageData(JsonUserInfo user, String pageId) {
        // A null user sends "uid=" with an empty value. The page id is percent-encoded so that
        // slashes or spaces stay inside one path segment.
        return request("GET", "/pages/" + Uri.encode(pageId) + "?uid=" + userId(user), null);
    }

    /** The media data (JSON of a MediaDataObject) of the object {@code objectId}. */
    public String getMediaData(String objectId) {
        return request("GET", "/media/" + Uri.encode(objectId), null);
    }

    /** Runs the default action of a button; the answer is the button's new state as JSON. */
    public String doButtonAction(String actionId) {
        // An empty body, unlike null, makes request open the output stream, so the POST goes out
        // with a zero-length body.
        return request("POST", "/buttons/" + Uri.encode(actionId), "");
    }

    /** Stores the remark that the given user gives the user {@code uid}; answers the stored remark. */
    public String setRemark(JsonUserInfo user, String uid, String remark) {
        return request("POST", "/users/" + userId(user) + "/remarks/" + Uri.encode(uid), remark);
    }

    private String request(String method, String path, String body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(getBaseUrl() + path).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (body != null) {
                conn.setDoOutput(true);
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes(StandardCharsets.UTF_8));
                out.close();
            }
            int code = conn.getResponseCode();
            if (code < 400) {
                return read(conn.getInputStream());
            }
            // An error body that is empty or not JSON, or that lacks "error_code", throws
            // JSONException and is rethrown below as WeiboIOException.
            JSONObject error = new JSONObject(read(conn.getErrorStream()));
            int errorCode = error.getInt("error_code");
            String message = errorCode + ": " + error.optString("error");
            // For example, error_code 10003 becomes ApiException("10003: ..."), while 20101
            // becomes a WeiboApiException.
            if (errorCode < 20000) {
                throw new ApiException(message);
            }
            throw new WeiboApiException(message);
        } catch (IOException | JSONException e) {
            throw new WeiboIOException(e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // getErrorStream can be null when the server sent no body; this then returns an empty
        // string.
        if (in != null) {
            byte[] buf = new byte[4096];
            int n;
            // Stops at end of stream (-1); read returns 0 only for a zero-length buffer, which
            // this one never is.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
        }
        return out.toString("UTF-8");
    }

    private static String userId(JsonUserInfo user) {
        return user != null ? Uri.encode(user.getId()) : "";
    }
}
