/*
 * Form fields are URL-encoded once, then sent either as the query string or, for POST, as the
 * request body. The whole reply is read into memory and parsed as a single JSON object. Any
 * IOException or JSONException at any step is printed and turns into a null result. The connection
 * is disconnected in every case.
 */
package com.valbedor.bubble.callscreen.util;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Sends form fields to a URL and parses the reply as a JSONObject. Must run off the main thread.
 */
public class JSONParser {

    /** Returns null when the request or the parse fails. */
    public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) {
        HttpURLConnection conn = null;
        try {
            String query = encode(params);
            // The comparison ignores case, and any other method, including null, sends the fields
            // in the URL with the default GET.
            boolean post = "POST".equalsIgnoreCase(method);
            if (!post && query.length() > 0) {
                // An existing query gets an '&', otherwise a '?' starts one. For example,
                // "/ads?x=1" with "k=v" becomes "/ads?x=1&k=v", and "/ads" becomes "/ads?k=v".
                url += (url.contains("?") ? "&" : "?") + query;
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Each timeout is 15 s. A timeout throws an IOException and so gives null.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (post) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream os = conn.getOutputStream();
                os.write(query.getBytes("UTF-8"));
                os.close();
            }
            // HttpURLConnection throws an IOException here for an error status such as 404 or 500,
            // so error replies give null without their body being read.
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = is.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            is.close();
            // The reply is decoded as UTF-8 whatever charset the server declares. A top-level JSON
            // array or plain text fails the parse and gives null.
            return new JSONObject(out.toString("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }

    /**
     * Pairs are joined with '&' in list order and each name and value is form-encoded. For
     * example, ("q","a b") and ("id","1&2") give "q=a+b&id=1%262". An empty list gives "".
     */
    private static String encode(List<NameValuePair> params) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (NameValuePair pair : params) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(pair.getValue(), "UTF-8"));
        }
        return sb.toString();
    }
}
