/*
 * Downloads a URL with a GET request and streams the response body into a local file, creating
 * missing parent directories first. Returns true only when the whole body was copied.
 */
package com.player.panoplayer.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

    /**
     * Cache http file to local
     */
    public static boolean cacheHttpFileToLocal(String fileUrl , String localFile) {
        boolean result = false ;
        HttpURLConnection conn = null ;
        FileOutputStream  fos = null ;
        try {
            conn = (HttpURLConnection) new URL(fileUrl).openConnection();
            conn.setConnectTimeout(5000);
            conn.setRequestMethod("GET");
            // Only status 200 counts as success; any other code skips the copy and the method
            // returns false.
            if(conn.getResponseCode()==200){
                //获取到服务器返回的输入流
                InputStream inputStream = conn.getInputStream();

                byte[] buffer = new byte[2048];
                int len = -1;
                File newFile = new File(localFile);
                // A path with no parent directory makes getParentFile return null, and the
                // exception this causes is caught below, giving false.
                if(!newFile.getParentFile().exists()) {
                    newFile.getParentFile().mkdirs();
                }
                fos = new FileOutputStream ( newFile );
                // read returns -1 at end of stream, which ends the loop.
                while((len = inputStream.read(buffer))>0){
                    fos.write(buffer , 0 , len);
                }
                result = true ;
            }
        } catch(Exception e) {
            // Any failure, including the 5 second connect timeout, is logged and leaves result
            // false; bytes already written stay in the file.
            e.printStackTrace();
        } finally {
            if(conn != null) {
                conn.disconnect();
            }
            if(fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result ;
    }
}
