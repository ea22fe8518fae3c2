package util;

import android.content.Context;
import android.widget.Toast;

/**
 * One reusable Toast for the account SDK and the one-key login page. A new message replaces the
 * one on screen instead of queueing behind it. The callers use several names for showing and
 * cancelling; each pair does the same.
 */
public class ToastUtils {
    private static Toast toast;

    public static void show(Context context, String msg) {
        if (context == null) {
            return;
        }
        cancel();
        toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void showToast(Context context, int resId) {
        if (context == null) {
            return;
        }
        show(context, context.getString(resId));
    }

    public static void showToast(Context context, String msg) {
        show(context, msg);
    }

    public static void showMessage(Context context, String msg) {
        show(context, msg);
    }

    public static void cancel() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }

    public static void cancelToast() {
        cancel();
    }
}
