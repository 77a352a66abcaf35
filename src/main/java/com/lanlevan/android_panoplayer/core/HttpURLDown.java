/*
 * Fetches text from a local file or over HTTP GET, depending on whether the address starts with
 * "file:/". syncRequest returns the text directly, while AyncRequest passes it to an
 * HttpURLDownCallBack. Both read files on the calling thread, and only the network path of
 * AyncRequest moves to a new thread. Every network fetch goes through requests, which returns null
 * on any failure, so callers must handle a null result.
 */
package com.lanlevan.android_panoplayer.core;

import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpURLDown {

    public static String syncRequest(String url) {

        if (url.startsWith("file:/")) {
            String filename = url.replace("file:/", "");
            File file = new File(filename);

            if (file.exists()) {
                String stringBuilder = "" ;
                try {
                    BufferedReader bufferedReader = new BufferedReader(new FileReader(file));
                    String line = bufferedReader.readLine();
                    // readLine drops line terminators, so a file holding the lines a and b yields
                    // "ab".
                    while (line != null){
                        stringBuilder += line;
                        line = bufferedReader.readLine();
                    }

                    if (bufferedReader != null)
                        bufferedReader.close();

                    return stringBuilder;

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    Log.e("PanoPlayer", "FileNotFoundException");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Reached only when the read throws; a missing file returns null through the else
                // branch instead.
                return null;
            }
            else {
                return null;
            }
        } else {
            String result = requests(url);
            return result;
        }
    }

    public static void AyncRequest(final String url, final HttpURLDownCallBack callBack) {

        if (url.startsWith("file:/")) {
            String filename = url.replace("file:/", "");
            File file = new File(filename);

            if (file.exists()) {
                String stringBuilder = "" ;
                try {
                    BufferedReader bufferedReader = new BufferedReader(new FileReader(file));
                    String line = bufferedReader.readLine();
                    while (line != null){
                        stringBuilder += line;
                        line = bufferedReader.readLine();
                    }

                    if (bufferedReader != null)
                        bufferedReader.close();

                    // For file addresses the callback runs synchronously on the caller's thread
                    // before AyncRequest returns.
                    callBack.Success(stringBuilder);

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    Log.e("PanoPlayer", "FileNotFoundException");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            else {
                // A missing file reports null through Success, but a failed read only prints the
                // error and never calls Success.
                callBack.Success(null);
            }
        } else {

            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    String result = requests(url);
                    // Here Success runs on the new thread, not the caller's, and receives null
                    // when requests fails, so UI work inside it needs its own hand-off to the main
                    // thread.
                    callBack.Success(result);
                }
            };
            new Thread(runnable).start();
        }

    }

    /**
     * 网络请求方法
     **/
    public static String requests(String url_path) {

        URL url = null;
        HttpURLConnection conn = null;
        InputStream input = null;
        String result = null;
        ByteArrayOutputStream baos = null;

        try {
            url = new URL(url_path);
            conn = (HttpURLConnection) url.openConnection();
            // Only the connect phase is bounded, at 10 seconds; no read timeout is set, so a
            // response that stalls keeps this thread blocked.
            conn.setConnectTimeout(10000);
            conn.setRequestMethod("GET");
            conn.connect();
            input = conn.getInputStream();
            baos = new ByteArrayOutputStream();
            int len = 0;
            byte[] buffer = new byte[1024];
            // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
            while ((len = input.read(buffer)) > 0) {
                baos.write(buffer, 0, len);
            }
            // Decodes the bytes with the platform default charset.
            result = baos.toString();
        } catch (Exception e) {
            // Any failure leaves result null, including error statuses of 400 and above, because
            // getInputStream throws for them.
            Log.e("PanoPlayer", "requests  " + url_path + " failed");
            e.printStackTrace();
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
                if (baos != null) {
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * A concrete class with an empty Success, so callers can subclass it and override just that
     * method.
     */
    public static class HttpURLDownCallBack {
        public void Success(String result) {};
    }
}
