package utils;

import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.widget.EditText;

/**
 * Gives an EditText's text cursor a colour (API 29 and above; older systems keep theirs).
 */
public class CursorUtils {

    public static void setCursorColor(EditText editText, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            GradientDrawable cursor = new GradientDrawable();
            cursor.setColor(color);
            cursor.setSize((int) (2 * editText.getResources().getDisplayMetrics().density), editText.getLineHeight());
            editText.setTextCursorDrawable(cursor);
        }
    }
}
