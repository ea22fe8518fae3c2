/*
 * Stand-in for the Megvii liveness check (com.megvii.livenesslib.LivenessActivity), a camera
 * device's screen that can't be had. It "captures" the face as a plain JPEG and returns it under
 * "image" with RESULT_OK.
 */
package com.megvii.livenesslib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import com.megvii.idcardlib.IDCardScanActivity;

public class LivenessActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtra("image",
                IDCardScanActivity.capture(Color.rgb(232, 245, 233), "人脸")));
        finish();
    }
}
