/*
 * Builds a UTF-8 form body from a map, posts it and reads back the first line of the reply, all
 * through one connection held in a static field.
 */
package com.example.fragment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Blocking form-encoded POST over HttpURLConnection, one request at a time: sendPostRequest,
 * then readSingleLineRespone, then disconnect.
 */
public class HttpUtility {

    /**
     * Shared by all three methods; a new sendPostRequest replaces it, so reading and disconnecting
     * act on the latest request.
     */
    private static HttpURLConnection httpConn;

    public static HttpURLConnection sendPostRequest(String requestURL, Map<String, String> params) throws IOException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            // Keys and values are percent-encoded and joined with '&': {"a":"x y","b":null} gives
            // "a=x+y&b=null", in the map's iteration order.
            body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
        }
        httpConn = (HttpURLConnection) new URL(requestURL).openConnection();
        httpConn.setConnectTimeout(60000);
        httpConn.setReadTimeout(60000);
        httpConn.setDoOutput(true);
        httpConn.setRequestMethod("POST");
        httpConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = httpConn.getOutputStream();
        out.write(body.toString().getBytes("UTF-8"));
        out.close();
        return httpConn;
    }

    public static String readSingleLineRespone() throws IOException {
        // getInputStream throws IOException for error statuses; readLine returns null for an empty
        // body and drops everything after the first line.
        BufferedReader reader = new BufferedReader(new InputStreamReader(httpConn.getInputStream(), "UTF-8"));
        String line = reader.readLine();
        reader.close();
        return line;
    }

    public static void disconnect() {
        if (httpConn != null) {
            httpConn.disconnect();
        }
    }
}
