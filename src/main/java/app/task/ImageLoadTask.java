/*
 * Downloads an image from a URL on a background thread and hands the resulting Drawable to the
 * callback on the main thread. The Drawable is null on a bad URL, an I/O failure or undecodable
 * data. setCallback must be called before execute, because onPostExecute calls the callback
 * directly.
 */
package app.task;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class ImageLoadTask extends AsyncTask<Void, Void, Drawable> {
    public static final String TAG = ImageLoadTask.class.getSimpleName();
    private String url;
    private String srcName;
    private ImageCallback callback;



    public ImageLoadTask(String url, String srcName){
        this.url = url;
        this.srcName = srcName;
    }

    @Override
    protected Drawable doInBackground(Void... voids) {
        Drawable drawable = null;
        try {
            URL imageUrl = new URL(this.url);

            // try-with-resources closes the stream whether or not decoding succeeds; srcName is
            // passed only as the Drawable's source name.
            try (InputStream in = imageUrl.openStream()) {
                drawable = Drawable.createFromStream(in, this.srcName);
            }
            Log.d(TAG,"drawable="+ (drawable==null));
        } catch (MalformedURLException e) {
            Log.d(TAG,"drawable="+ (drawable==null));
        } catch (IOException e) {
            Log.d(TAG,"drawable="+ (drawable==null));
        }

        return drawable;
    }

    @Override
    protected void onPostExecute(Drawable drawable) {
        Log.d(TAG,"drawable=" + (drawable==null));
        callback.onImageLoaded(drawable);
    }

    @Override
    protected void onPreExecute() {
    }

    public void setCallback(ImageCallback callback) {
        this.callback = callback;
    }

    public interface ImageCallback {
        void onImageLoaded(Drawable drawable);
    }
}
