/*
 * Colors the status bar by Android version. applyStatusBarStyle picks a color by API level and
 * calls setStatusBarColor. On Lollipop and later, setStatusBarColor lets the window paint the bar.
 * On KitKat, it imitates the bar with a colored view placed behind a translucent status bar, and
 * getStatusBarHeight supplies that view's height.
 */
package cn.wo.account;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * 状态栏的全局设置
 */
public class StatusBarUtils {

    /**
     * 设置状态栏颜色和文字颜色
     *
     */
    public static void applyStatusBarStyle(Activity activity) {
        // From Marshmallow the bar is white with dark icons. Lollipop, where the dark-icon flag is
        // not available, gets light grey. KitKat gets white, and older versions are left
        // unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setStatusBarColor(activity,Color.parseColor("#FFFFFF"));
            // setSystemUiVisibility replaces the current system UI flags with this single flag.
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setStatusBarColor(activity,Color.parseColor("#D8D8D8"));
        }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setStatusBarColor(activity,Color.parseColor("#FFFFFF"));
        }
    }

    /**
     * 设置状态栏颜色
     */
    public static void setStatusBarColor(Activity activity, int color) {
        Window window = activity.getWindow();
        ViewGroup contentView = (ViewGroup) activity.findViewById(android.R.id.content);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //透明状态栏
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                //由窗口绘制系统栏背景
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                //设置状态栏颜色
                window.setStatusBarColor(color);
                View mChildView = contentView.getChildAt(0);
            } else {
                // On KitKat the decor view's tag records that a colored view has already been
                // inserted as its first child.
                ViewGroup mContentView = (ViewGroup) window.getDecorView();
                // When the tag is true, only that existing view is recolored, so repeated calls
                // neither add views nor push the content down again.
                if(mContentView.getTag() != null && mContentView.getTag() instanceof Boolean && (Boolean)mContentView.getTag()) {
                    View statusBarTintView = mContentView.getChildAt(0);
                    if (statusBarTintView != null) {
                        statusBarTintView.setBackgroundColor(color);
                    }
                } else {
                    //获取状态栏高度
                    int statusBarHeight = getStatusBarHeight((Context) activity);
                    View mChildView = contentView.getChildAt(0);
                    if (mChildView != null) {
                        // The cast requires the content's first child to have FrameLayout
                        // parameters. With a 72 px status bar, a top margin of 0 becomes 72, so
                        // the content starts below the bar.
                        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mChildView.getLayoutParams();
                        lp.topMargin += statusBarHeight;
                        mChildView.setLayoutParams(lp);
                    }
                    View statusBarView = new View(activity);
                    ViewGroup.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
                    ((FrameLayout.LayoutParams)lp).gravity = Gravity.TOP;
                    statusBarView.setLayoutParams(lp);
                    statusBarView.setBackgroundColor(color);
                    // Index 0 makes the new view the decor's first child, which is where the
                    // tagged branch above looks for it.
                    mContentView.addView(statusBarView, 0);
                    mContentView.setTag(true);
                }
            }
        }
    }

    /**
     * 获取状态栏高度
     *
     * @param context 上下文
     * @return 状态栏高度
     */
    public static int getStatusBarHeight(Context context) {
        // Returns 0 when the system has no "status_bar_height" dimension; the KitKat path then
        // adds a view of zero height.
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen",
                "android");
        if (resourceId > 0) {
            // The pixel offset is truncated to an int; 24 dp at density 3 gives 72.
            result = context.getResources().getDimensionPixelOffset(resourceId);
        }
        return result;
    }
}
