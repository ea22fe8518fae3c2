/*
 * RelativeLayout that stays square by measuring its height with the width spec, so a cell given an
 * exact width of 240 px is also 240 px tall, whatever height its parent offers.
 */
package cn.wo.account.ysq.album.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareRelativeLayout extends RelativeLayout {

    public SquareRelativeLayout(Context context) {
        super(context);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }

    //高度也使用宽度的测量规格，保持正方形
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) { super.onMeasure(widthMeasureSpec, widthMeasureSpec); }
}
