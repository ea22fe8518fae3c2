/*
 * Posts each listed image file to one URL as its own multipart/form-data request, one after
 * another on a fresh background thread, and hands the joined "data" fields of the JSON replies to
 * a ResponseListener. upload stores the URL, paths and listener in fields and starts the worker,
 * which reads those fields. uploadCount and the StringBuilder carry the comma-joined result across
 * the images of one call. The result goes back through ResponseHandler, so the listener runs on
 * the thread whose Looper the uploader was built on.
 */
package cn.wo.account;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

import util.LogTags;
import util.LogUtils;
import http.HttpRequest;
import http.ResponseListener;

public class ImageUploader {
    private ArrayList<String> imagePaths;
    /**
     * Timeouts in milliseconds: 10 s to connect, 60 s to read each reply.
     */
    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 60000;
    private String[] files = new String[0];
    private Context context;
    /**
     * Marks part edges in the request body: each body opens with "--" plus this value and closes
     * with the same line plus a trailing "--".
     */
    private static final String BOUNDARY = "--------------------------UnicomAccout";
    private static final String TWO_HYPHENS = "--";
    private static final String CRLF = "\r\n";
    private ResponseHandler handler;
    private ResponseListener callback;
    private String url;
    private static final int MSG_UPLOAD_RESULT = 1;
    private HttpRequest.Protocol protocol = HttpRequest.Protocol.HTTP;
    private int uploadCount = 0;
    /**
     * Must run on a thread with a Looper, since the handler is bound to that thread here and later
     * delivers the result on it.
     */
    public ImageUploader(Context context){
        this.context = context;
        handler = new ResponseHandler(this);
    }

    public void upload(String url, ArrayList<String> imagePaths, ResponseListener callback){
        this.url = url;
        this.imagePaths = imagePaths;
        this.callback = callback;
        this.uploadCount = 0;
        // Calling shutdown right after execute lets the queued task finish and then ends the
        // thread, so each call gets a single-use thread.
        ExecutorService pool = Executors.newSingleThreadExecutor();
        pool.execute(new Runnable() {
            @Override
            public void run() {
                doUpload();
            }
        });
        pool.shutdown();
    }

    private void doUpload(){
        Message message;
        String result_str = "";
        LogUtils.log(LogTags.TAG, "request url: " + url);
        HttpURLConnection conn = null;
        StringBuilder sb = new StringBuilder();

        // With an empty URL or an empty path list nothing is sent and the listener is never
        // called.
        if (!TextUtils.isEmpty(url) && !imagePaths.isEmpty()) {
            try {
                for(String imagePath:imagePaths){
                    URL httpU = new URL(url);
                    // The scheme picks the connection type; any scheme other than http or https
                    // keeps whatever protocol the field already held.
                    if (httpU.getProtocol().toLowerCase().equals("https")) {
                        protocol = HttpRequest.Protocol.HTTPS;
                    } else if (httpU.getProtocol().toLowerCase().equals("http")) {
                        protocol = HttpRequest.Protocol.HTTP;
                    }
                    switch (protocol){
                        case HTTP:
                            conn = (HttpURLConnection) httpU.openConnection();
                            break;
                        case HTTPS:
                            // 处理SSL证书验证
                            HttpsURLConnection httpsURLConnection = (HttpsURLConnection) httpU.openConnection();
                            conn = httpsURLConnection;
                            break;
                        default:
                            break;
                    }

                    conn.setConnectTimeout(CONNECT_TIMEOUT);
                    conn.setReadTimeout(READ_TIMEOUT);
                    conn.setDoInput(true);
                    conn.setUseCaches(false);
                    conn.setInstanceFollowRedirects(false);
                    conn.setRequestProperty("Charset", "UTF-8");
                    conn.setRequestProperty("Content-Type", "multipart/form-data" + "; boundary=" + BOUNDARY);
                    conn.setRequestMethod("POST"); //设置请求方法为post
                    conn.setDoOutput(true);
                    DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
                    dos.writeBytes(TWO_HYPHENS + BOUNDARY + CRLF);
                    // Every image goes out as a single part named "pic" with file name "pic.png"
                    // and type image/png, whatever the file holds.
                    dos.writeBytes("Content-Disposition: form-data; name=\"pic\"; filename=\"pic.png\"" + CRLF);
                    dos.writeBytes("Content-Type: image/png" + CRLF + CRLF);
                    File file = new File(imagePath);
                    InputStream input = new FileInputStream(file);
                    byte[] buffer = new byte[1024];
                    int length = -1;
                    // Copies the file into the body in chunks of up to 1024 bytes.
                    while ((length = input.read(buffer)) != -1) {
                        dos.write(buffer, 0, length);
                    }
                    input.close();
                    // The leading CRLF ends the file data; the closing delimiter ends with "--" to
                    // mark the last part.
                    dos.writeBytes("\r\n" + TWO_HYPHENS + BOUNDARY + TWO_HYPHENS + CRLF);
                    dos.flush(); //请求
                    dos.close();
                    conn.connect(); //连接
                    // For an HTTP error status getInputStream throws, which sends the whole upload
                    // to the catch below.
                    InputStreamReader in = new InputStreamReader(conn.getInputStream());
                    BufferedReader buffer1 = new BufferedReader(in);
                    String result = "";
                    while ((result = buffer1.readLine()) != null) {
                        result_str += result;
                        LogUtils.log(LogTags.TAG, "循环中的回调" + result_str );
                        // Each reply line is parsed as its own JSON object, so a line that is not
                        // JSON throws and fails the upload; a missing "data" adds an empty entry.
                        JSONObject jsonObject = new JSONObject(result);
                        String data = jsonObject.optString("data", "");
                        LogUtils.log(LogTags.TAG, data + " 返回的data");
                        // uploadCount spans all images of one upload, so commas go between
                        // values. For example, replies "a", "b", "c" give "a,b,c".
                        if (uploadCount == 0){
                            sb.append(data);
                        } else {
                            sb.append(",");
                            sb.append(data);
                        }
                        uploadCount++;
                    }
                    input.close();
                    LogUtils.log(LogTags.TAG, "responseCode: " + conn.getResponseCode());
                }
            } catch (Exception e) {
                result_str = e.getMessage();
                // A failed image fails the whole upload: the callback gets an empty result.
                sb.setLength(0);
                e.printStackTrace();
            } finally{
                if(conn != null)conn.disconnect();
            }

            LogUtils.log(LogTags.TAG, "result_str: " + result_str);
            // Also sent after a caught failure, with the builder emptied, so in that case the
            // listener gets an empty string.
            message = Message.obtain();
            message.what = MSG_UPLOAD_RESULT;
            message.obj = sb;
            handler.sendMessage(message);
        }
    }

    /**
     * Static and holding the uploader only through a weak reference, so a queued message does not
     * keep the uploader reachable. handleMessage passes the builder's text to the listener.
     */
    private static class ResponseHandler extends Handler{
        private final WeakReference<ImageUploader> ownerRef;
        private ResponseHandler(ImageUploader owner){
            ownerRef = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            if (ownerRef != null){
                ownerRef.get().callback.onResponse(msg.obj.toString());
            }
        }
    }
}
