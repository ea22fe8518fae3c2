package cn.wo.account.ImageUtil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that can show an image from a URL (avatars, the login logo). The download runs on its
 * own thread; the image is set on the main thread. A failed download leaves the current image.
 */
public class ImageView_Util extends ImageView {

    public ImageView_Util(Context context) {
        super(context);
    }

    public ImageView_Util(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageView_Util(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setImageURL(final String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] bytes = GifLoader.download(url);
                final Bitmap bitmap = bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                if (bitmap != null) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            setImageBitmap(bitmap);
                        }
                    });
                }
            }
        }).start();
    }
}
