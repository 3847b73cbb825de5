/*
 * Two static helpers. httpGet fetches a URL with a GET on a new background thread and passes the
 * body, or null on failure, to a CallBack; md5 hashes a string and renders the digest as uppercase
 * hex through printHexBinary.
 */
package com.bravaTor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Util {
    public interface CallBack{

        /**
         * Receives the whole response body as one string, or null when the request failed.
         */
        void onResponse(String response);
    }
    /**
     *
     * @param address http地址
     * @param callBack 接收响应内容的回调
     */
    public static void httpGet(final String address, final Util.CallBack callBack){
        // A new thread per call, so httpGet returns at once and onResponse runs on that worker
        // thread, not the caller's; on Android, UI work in the callback has to be posted back to
        // the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                BufferedReader reader = null;
                try {
                    URL url = new URL(address);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET"); //设置请求方式
                    // Connecting and reading each wait at most 5000 ms. A timeout throws a
                    // SocketTimeoutException, an IOException, so the catch below turns it into a
                    // null response.
                    connection.setConnectTimeout(5000); //设置连接超时时间
                    connection.setReadTimeout(5000);
                    // For an HTTP error status HttpURLConnection throws here, so responses such as
                    // 404 also end with a null response.
                    InputStream in = connection.getInputStream();
                    // No charset is given, so the body is decoded with the platform default
                    // charset.
                    reader = new BufferedReader(new InputStreamReader(in));
                    StringBuilder response = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null){
                        // readLine drops line terminators and none are added back, so a body of
                        // "a\nb" reaches the callback as "ab".
                        response.append(line);
                    }
                    // On success the body goes to the callback here; each failure below prints a
                    // stack trace and hands the callback null.
                    callBack.onResponse(response.toString());
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    callBack.onResponse(null);
                } catch (ProtocolException e) {
                    e.printStackTrace();
                    callBack.onResponse(null);
                } catch (IOException e) {
                    e.printStackTrace();
                    callBack.onResponse(null);
                } finally {
                    // The reader is null when the failure came before it was created, hence the
                    // check; disconnect then releases the connection on every path.
                    if (reader != null){
                        try {
                            reader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (connection != null)
                        connection.disconnect();
                }
            }
        }).start();
    }


    public static String md5(String key) throws NoSuchAlgorithmException {
        // getBytes uses the platform default charset, so non-ASCII input hashes whatever bytes
        // that charset yields. The 16-byte digest becomes 32 hex characters.
        MessageDigest digest = MessageDigest.getInstance("MD5");
        return printHexBinary(digest.digest(key.getBytes()));
    }

    /**
     * Each byte becomes two uppercase hex digits, high nibble first. The & 0xF masks undo sign
     * extension, so byte -1 (0xFF) gives index 15 twice and renders as "FF"; 0x3A renders as "3A".
     */
    public static String printHexBinary(byte[] data) {
        final StringBuilder r = new StringBuilder(data.length*2);
        for ( byte b : data) {
            r.append(hexCode[(b >> 4) & 0xF]);
            r.append(hexCode[(b & 0xF)]);
        }
        return r.toString();
    }
    /**
     * As a static final field it is set when the class loads, before any method runs, so its place
     * after the methods does not matter.
     */
    private static final char[] hexCode = "0123456789ABCDEF".toCharArray();

}
