package com.zennelia.chinaunicom.wxh.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The dialer's keypad grid (layout fragment_dialer). DialerFragment uses it as a plain GridView.
 */
public class TagsGridView extends GridView {

    public TagsGridView(Context context) {
        super(context);
    }

    public TagsGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagsGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
