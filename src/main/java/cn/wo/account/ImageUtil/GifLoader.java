/*
 * Downloads an image URL on a new background thread and decodes it as an animated GIF, or else as
 * a still bitmap. The drawable is then posted to the view on its UI thread. download is
 * package-visible so that ImageView_Util reuses it for plain images.
 */
package cn.wo.account.ImageUtil;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Loads an animated GIF logo from a URL into a GifImageView. Where the GIF decoder cannot run,
 * the first frame is shown as a still image.
 */
public class GifLoader {
    private static final int TIMEOUT_MS = 10000;

    public static void load(final GifImageView view, final String url) {
        if (view == null || TextUtils.isEmpty(url)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] bytes = download(url);
                // A failed download or undecodable bytes leave the view's current image, and
                // nothing reports the failure.
                if (bytes == null) {
                    return;
                }
                final Drawable drawable = decode(view, bytes);
                if (drawable != null) {
                    // View.post runs setImageDrawable on the UI thread, since views may only be
                    // changed there.
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            view.setImageDrawable(drawable);
                        }
                    });
                }
            }
        }).start();
    }

    private static Drawable decode(GifImageView view, byte[] bytes) {
        try {
            return new GifDrawable(bytes);
        } catch (Throwable gifUnavailable) {
            Bitmap frame = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            // decodeByteArray returns null for bytes it cannot decode, which the caller treats as
            // nothing to show.
            return frame == null ? null : new BitmapDrawable(view.getResources(), frame);
        }
    }

    /**
     * The body of a GET of url, or null when it fails or the reply is not 200.
     */
    static byte[] download(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Each timeout is 10 seconds and applies separately to connecting and to each read.
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            return out.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // disconnect runs on every path, including the early non-200 return.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
