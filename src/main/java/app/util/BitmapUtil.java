package app.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

/**
 * Cuts a contact photo to the shape of a mask image (R.mipmap.mask), e.g. a round avatar.
 */
public class BitmapUtil {

    /**
     * The photo is scaled to the mask's size and keeps only the pixels where the mask is opaque.
     */
    public static Bitmap mask(Bitmap source, Bitmap mask) {
        Bitmap result = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawBitmap(Bitmap.createScaledBitmap(source, mask.getWidth(), mask.getHeight(), true), 0, 0, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(mask, 0, 0, paint);
        return result;
    }
}
