/*
 * Posts one file as a multipart/form-data body to a URL on a background thread and hands the
 * response text to a ResponseListener. upload stores the URL, path and callback in fields and
 * starts a single-task executor that runs doUpload. doUpload writes one part header, the file
 * bytes and a closing delimiter, then reads the whole response as text. The text, or an empty
 * string on any exception, goes through ResponseHandler to callback.onResponse on the thread whose
 * looper the handler was bound to. The fields are shared, so a second upload call before the first
 * task starts overwrites what that task reads.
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
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;

import http.HttpRequest;
import http.ResponseListener;
import util.LogTags;
import util.LogUtils;

public class HttpUploader {

    /**
     * Both timeouts are in milliseconds: 10 s to connect and 60 s to read.
     */
    private static final int TIMEOUT_CONNECT = 10 * 1000;
    private static final int TIMEOUT_READ = 60 * 1000;
    /**
     * Sent in the Content-Type header as the multipart boundary parameter.
     */
    private static final String BOUNDARY = "--------------------------UnicomAccout";
    private static final String TWO_HYPHENS = "--";
    private static final String LINE_END = "\r\n";
    private static final int MSG_SUCCESS = 1;
    /**
     * 请求url
     */
    private String url;
    /**
     * 上传文件路径
     */
    private String filePath;
    /**
     * handler对象用于Handle请求结果
     */
    private ResponseHandler responseHandler;
    /**
     * 请求结果回调
     */
    private ResponseListener callback;
    private Context context;
    /**
     * Kept across calls; a scheme other than http or https leaves the previous value in place.
     */
    private HttpRequest.Protocol protocol = HttpRequest.Protocol.HTTP;

    public HttpUploader(Context context) {
        this.context = context;
        // Handler() binds to the looper of the thread calling this constructor, so the callback
        // runs there.
        responseHandler = new ResponseHandler(this);
    }

    /**
     * 异步上传文件
     *
     * @param url      请求地址
     * @param filePath 文件路径
     */
    public void upload(final String url, final String filePath, final ResponseListener callback) {
        this.url = url;
        this.filePath = filePath;
        this.callback = callback;
        // Each upload gets its own executor; shutdown lets the already submitted task run and then
        // lets the thread end.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                doUpload();
            }
        });
        executor.shutdown();
    }

    private void doUpload() {
        LogUtils.debug(LogTags.TAG, "request url: " + this.url);
        // With an empty URL or path, no message is sent, so the callback is never invoked.
        if (TextUtils.isEmpty(this.url) || TextUtils.isEmpty(this.filePath)) {
            return;
        }
        String result_str = "";
        HttpURLConnection conn = null;
        try {
            URL url = new URL(this.url);
            if (url.getProtocol().toLowerCase().equals("https")) {
                protocol = HttpRequest.Protocol.HTTPS;
            } else if (url.getProtocol().toLowerCase().equals("http")) {
                protocol = HttpRequest.Protocol.HTTP;
            }
            switch (protocol) {
                case HTTP:
                    conn = (HttpURLConnection) url.openConnection();
                    break;
                case HTTPS:
                    HttpsURLConnection httpsConn = (HttpsURLConnection) url.openConnection();
                    conn = httpsConn;
                    break;
                default:
                    break;
            }

            conn.setConnectTimeout(TIMEOUT_CONNECT);
            conn.setReadTimeout(TIMEOUT_READ);
            conn.setDoInput(true);//允许输入流
            conn.setUseCaches(false);//不允许使用缓存
            conn.setInstanceFollowRedirects(false);
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            conn.setRequestMethod("POST"); //请求方式
            conn.setDoOutput(true);  //允许输出
            // getOutputStream opens the connection, so the later connect() call has no further
            // effect.
            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
            // Part header: delimiter, form field headIco with filename headIco.png, type
            // image/png, and an empty line that ends the headers.
            dos.writeBytes("----------------------------UnicomAccout\r\n");
            dos.writeBytes("Content-Disposition: form-data; name=\"headIco\"; filename=\"headIco.png\"\r\n");
            dos.writeBytes("Content-Type: image/png\r\n");
            dos.writeBytes("\r\n");
            File file = new File(this.filePath);
            InputStream fis = new FileInputStream(file);
            byte[] buffer = new byte[1024];
            int length = 0;
            // Copies the file in chunks of up to 1024 bytes until read returns -1.
            while ((length = fis.read(buffer)) != -1) {
                dos.write(buffer, 0, length);
            }
            fis.close();
            dos.writeBytes("\r\n");
            dos.writeBytes("----------------------------UnicomAccout--\r\n");
            dos.flush();
            dos.close();
            conn.connect();
            // For error statuses getInputStream throws, which lands in the catch and yields an
            // empty result.
            InputStreamReader reader = new InputStreamReader(
                    conn.getInputStream());
            BufferedReader bufReader = new BufferedReader(reader);
            String line = "";
            // readLine drops line terminators, so a multi-line response is joined without
            // newlines.
            while ((line = bufReader.readLine()) != null) {
                result_str += line;
            }
            fis.close();
            LogUtils.debug(LogTags.TAG, "responseCode: " + conn.getResponseCode());
        } catch (Exception e) {
            // A failure is sent as an empty response text, as HttpTask does, never as a reply.
            result_str = "";
            e.printStackTrace();
        } finally {
            if (null != conn) {
                conn.disconnect();
            }
        }
        LogUtils.debug(LogTags.TAG, "result_str: " + result_str);
        // The same message type is sent after success and after failure; only the text differs.
        Message msg = Message.obtain();
        msg.what = MSG_SUCCESS;
        msg.obj = result_str;
        responseHandler.sendMessage(msg);
    }

    /**
     * Static with a weak reference, so a queued message does not keep the uploader strongly
     * reachable.
     */
    private static class ResponseHandler extends Handler {
        private final WeakReference<HttpUploader> uploaderRef;

        private ResponseHandler(final HttpUploader activity) {
            this.uploaderRef = new WeakReference(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (this.uploaderRef != null) {
                // Delivers msg.obj as a String to the callback stored by the latest upload call.
                this.uploaderRef.get().callback.onResponse(msg.obj.toString());
            }
        }
    }

}
