/*
 * Posts a map of parameters as a URL-encoded form and returns the whole response body as one
 * string; setting doOutput and writing the body turns the default GET into a POST.
 */
package com.tellerel.sdk2;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Scanner;

public class HttpHelper {
    /**
     * When set (e.g. http://127.0.0.1:8080), replaces the scheme and host of each request URL.
     */
    public static final String HOST_PROPERTY = "sdk.backend";

    public static String request(String url, Map<String, Object> params) throws Exception {
        String host = System.getProperty(HOST_PROPERTY);
        if (host != null) {
            // The pattern drops the scheme and host up to the first slash, so with the property
            // set to a local origin a request for baseUrl plus /api/pay goes to that origin with
            // the same path.
            url = url.replaceFirst("^https?://[^/]*", host);
        }
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (body.length() > 0) body.append('&');
            body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        // The \A delimiter makes next() read the stream as one token; an error status makes
        // getInputStream throw, and an empty body makes next() throw.
        try (Scanner in = new Scanner(conn.getInputStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        }
    }
}
