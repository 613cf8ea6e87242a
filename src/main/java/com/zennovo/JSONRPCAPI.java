/*
 * Wraps the backend's JSON-RPC methods. Each public method names one remote method and its
 * arguments, and callArray or getChannelUrl narrows the reply's result to the expected type. call
 * builds the request, POSTs it to API_URL and parses the reply. Every call blocks on the network,
 * so it belongs off the UI thread, which is where MainActivity's tasks call it.
 */
package com.zennovo;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * JSON-RPC 2.0 client of the backend. Each call POSTs one request to API_URL and returns the
 * answer's result, or null when the call fails or the server answers with an error.
 */
public class JSONRPCAPI {

    private static final String TAG = "JSONRPCAPI";

    /** Where the backend answers; by default the stub server (stubs/api_server.py) on this machine. */
    public static String API_URL = "http://127.0.0.1:8765/";

    public static JSONArray getAllMenus() { return callArray("getAllMenus"); }
    public static JSONArray getAllNetworks() { return callArray("getAllNetworks"); }
    public static JSONArray getKidsCategories() { return callArray("getKidsCategories"); }
    public static JSONArray getKidSubCategories(int categoryId) { return callArray("getKidSubCategories", categoryId); }
    public static JSONArray getKids(int subCategoryId) { return callArray("getKids", subCategoryId); }
    public static JSONArray getSubscriptionCategories() { return callArray("getSubscriptionCategories"); }
    public static JSONArray getSubscriptionSubCategories(int categoryId) { return callArray("getSubscriptionSubCategories", categoryId); }
    public static JSONArray getSubscriptions(int subCategoryId) { return callArray("getSubscriptions", subCategoryId); }
    public static JSONArray getCategories() { return callArray("getCategories"); }
    public static JSONArray getChannels(int categoryId) { return callArray("getChannels", categoryId); }
    public static JSONArray getMovieList() { return callArray("getMovieList"); }
    /**
     * bPaid goes as a JSON boolean, giving params such as [3, true].
     */
    public static JSONArray getMovies(int genreId, boolean bPaid) { return callArray("getMovies", genreId, bPaid); }
    public static JSONArray getShows(int categoryId) { return callArray("getShows", categoryId); }

    public static String getChannelUrl(int channelId) {
        Object result = call("getChannelUrl", channelId);
        // A result of any other type, such as a number or JSON null, also gives null.
        return result instanceof String ? (String) result : null;
    }

    private static JSONArray callArray(String method, Object... params) {
        Object result = call(method, params);
        return result instanceof JSONArray ? (JSONArray) result : null;
    }

    private static Object call(String method, Object... params) {
        HttpURLConnection connection = null;
        try {
            JSONObject request = new JSONObject();
            request.put("jsonrpc", "2.0");
            // Every request uses id 1, and the reply's id is never compared, since each connection
            // carries a single request.
            request.put("id", 1);
            request.put("method", method);
            // The varargs become the positional params array: getKids(7) sends [7] and calls
            // without arguments send [].
            request.put("params", new JSONArray(params));

            connection = (HttpURLConnection) new URL(API_URL).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // The connection must open within 5 s and each read must arrive within 15 s. A timeout
            // throws and ends in the catch, which gives null.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(15000);
            connection.setRequestProperty("Content-Type", "application/json");
            OutputStream out = connection.getOutputStream();
            out.write(request.toString().getBytes("UTF-8"));
            out.close();

            // getInputStream throws for HTTP error statuses such as 500, so those replies also
            // give null without their body being read.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; )
                body.write(buffer, 0, n);
            in.close();

            // The body is decoded only after all chunks are collected, so a UTF-8 character split
            // across two 4096-byte reads stays intact.
            JSONObject answer = new JSONObject(body.toString("UTF-8"));
            // isNull is true both when error is absent and when it is JSON null, so either case
            // counts as success.
            if (!answer.isNull("error")) {
                Log.e(TAG, method + " answered " + answer.get("error"));
                return null;
            }
            // get throws when the reply has no result key, and the catch turns that into null.
            return answer.get("result");
        } catch (Exception e) {
            Log.e(TAG, method + " failed", e);
            return null;
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }
}
