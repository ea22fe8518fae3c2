/*
 * Stand-in for the Megvii ID-card scanner (com.megvii.idcardlib.IDCardScanActivity), a camera
 * device's screen that can't be had. It "captures" the side asked for (extra "side": 0 portrait,
 * 1 national emblem) as a plain JPEG and returns it under "idcardImg" with RESULT_OK.
 */
package com.megvii.idcardlib;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.content.Intent;

import java.io.ByteArrayOutputStream;

public class IDCardScanActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int side = getIntent().getIntExtra("side", 0);
        setResult(RESULT_OK, new Intent().putExtra("idcardImg",
                capture(side == 0 ? Color.rgb(225, 236, 250) : Color.rgb(250, 236, 214),
                        side == 0 ? "身份证 人像面" : "身份证 国徽面")));
        finish();
    }

    /** A 428×270 JPEG of a card in the given colour with its label. */
    public static byte[] capture(int color, String label) {
        Bitmap bitmap = Bitmap.createBitmap(428, 270, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(color);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(28);
        canvas.drawText(label, 24, 60, paint);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        return out.toByteArray();
    }
}
