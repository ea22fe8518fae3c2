/*
 * Displays the activity_wb_empty layout as the whole screen, adding no logic beyond the inherited
 * activity behavior.
 */
package cn.wo.account;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class WbEmptyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called after super.onCreate so AppCompat has set up the window and theme first.
        setContentView(R.layout.activity_wb_empty);
    }
}
