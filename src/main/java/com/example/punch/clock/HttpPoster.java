/*
 * Sends a JSON body by POST to a URL and returns the response text, or an empty string when the
 * address is empty or the request throws. HTTPS connections get a verifier that logs the host name
 * and then defers to the platform default. A 302 reply is followed by calling postJson again with
 * the Location header and the same body.
 */
package com.example.punch.clock;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class HttpPoster {

    private static final String logTag = "d";

    /**
     * Shared by every HTTPS connection opened here. Its decision is exactly the default
     * verifier's, which is fetched on each call, so a later change to the default is honoured.
     */
    static HostnameVerifier hostnameVerifier = new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            HostnameVerifier hv = HttpsURLConnection
                    .getDefaultHostnameVerifier();
            AppLogger.logDebug(logTag, "hostname: " + hostname);
            return hv.verify(hostname, session);
        }
    };

    public static String postJson(String address, String body) {

        String result = "";

        // A null or empty address returns "" rather than throwing. This also ends a redirect whose
        // Location header is missing, because getHeaderField then returns null.
        if (address == null || address.length() == 0) {
            return result;
        }

        HttpURLConnection connection = null;

        try {

            URL url = new URL(address);

            if (!url.getProtocol().toLowerCase().equals("https")) {
                connection = (HttpURLConnection) url.openConnection();
            }
            else {
                HttpsURLConnection https = (HttpsURLConnection) url
                        .openConnection();
                https.setHostnameVerifier(hostnameVerifier);
                connection = https;
            }

            connection.setConnectTimeout(10 * 1000);
            connection.setReadTimeout(10 * 1000);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            // Automatic redirects are off so that a 302 reaches the check below, which resends the
            // body itself.
            connection.setInstanceFollowRedirects(false);
            connection.setRequestProperty("Charset", "UTF-8");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);

            DataOutputStream dataOutputStream = new DataOutputStream(
                    connection.getOutputStream());

            // getOutputStream already opens the connection, so the connect() call that follows has
            // no further effect.
            dataOutputStream.write(body.getBytes("utf-8"));
            dataOutputStream.flush();
            dataOutputStream.close();

            connection.connect();

            int responseCode = connection.getResponseCode();

            // Only 302 is followed. Any other code falls through; a status of 400 or above makes
            // getInputStream throw, and the catch then leaves the result empty.
            if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP) {
                String newUrlAddress = connection.getHeaderField("Location");
                return postJson(newUrlAddress, body);
            }

            InputStreamReader inputStreamReader = new InputStreamReader(
                    connection.getInputStream());
            BufferedReader bufferedReader = new BufferedReader(
                    inputStreamReader);

            String line = "";

            // readLine strips line endings and a newline is appended to each line, so a response
            // of "a\r\nb" comes back as "a\nb\n".
            while ((line = bufferedReader.readLine()) != null) {
                result += line;
                result += "\n";
            }

            inputStreamReader.close();

        }
        catch (MalformedURLException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        finally {
            if(connection != null)
                 connection.disconnect();
        }

        // Runs after the finally block, so failed requests are logged too, with an empty response.
        AppLogger.logDebug(logTag, "POST " + address + "\nBody: " + body + "\nResponse: " + result);

        return result;

    }

}
