/*
 * Runs as an AsyncTask. The caller constructs it with the listener, method, protocol and body and
 * calls execute with the URL. doInBackground does the blocking request on a worker thread and
 * returns the body text, and onPostExecute passes that text to the listener. The four fields are
 * fixed at construction.
 */
package http;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * Runs one GET or POST off the main thread and hands the response body to the listener on the
 * main thread. A POST with a non-empty tag sends the tag as its JSON body. When the request fails
 * the listener receives an empty string.
 */
public class HttpTask extends AsyncTask<String, Void, String> {

    private static final int CONNECT_TIMEOUT = 10 * 1000;
    private static final int READ_TIMEOUT = 60 * 1000;

    private ResponseListener listener;
    private HttpRequest.Method method;
    private HttpRequest.Protocol protocol;
    private String tag;

    public HttpTask(ResponseListener listener, HttpRequest.Method method,
                    HttpRequest.Protocol protocol, String tag) {
        this.listener = listener;
        this.method = method;
        this.protocol = protocol;
        this.tag = tag;
    }

    @Override
    protected String doInBackground(String... urls) {
        HttpURLConnection conn = null;
        try {
            // Only urls[0] is used; calling execute with no URL throws inside the try and yields
            // an empty string.
            URL url = new URL(urls[0]);
            switch (protocol) {
                case HTTPS:
                    // With protocol HTTPS the cast needs an https URL; an http URL fails the cast
                    // and the catch returns an empty string. The socket factory from SslProvider
                    // replaces the default only when it is not null.
                    HttpsURLConnection httpsConn = (HttpsURLConnection) url.openConnection();
                    SSLSocketFactory socketFactory = SslProvider.getInstance().getSocketFactory();
                    if (socketFactory != null) {
                        httpsConn.setSSLSocketFactory(socketFactory);
                    }
                    conn = httpsConn;
                    break;
                default:
                    conn = (HttpURLConnection) url.openConnection();
                    break;
            }
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setUseCaches(false);
            conn.setDoInput(true);
            conn.setRequestProperty("Charset", "UTF-8");
            if (method == HttpRequest.Method.POST) {
                // setRequestMethod has to come before getOutputStream, which opens the connection;
                // a POST with an empty tag sends no body.
                conn.setRequestMethod("POST");
                if (!TextUtils.isEmpty(tag)) {
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                    OutputStream out = conn.getOutputStream();
                    out.write(tag.getBytes("UTF-8"));
                    out.flush();
                    out.close();
                }
            } else {
                conn.setRequestMethod("GET");
            }

            // Codes of 400 and above read the error stream, so the listener receives the server's
            // error body just as it receives a success body; a missing stream gives an empty
            // string.
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            if (in == null) {
                return "";
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine drops line breaks, so a body of "a\nb" arrives as "ab".
                sb.append(line);
            }
            reader.close();
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            if (conn != null) {
                // Runs after the return value is computed, on success and on failure alike.
                conn.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
