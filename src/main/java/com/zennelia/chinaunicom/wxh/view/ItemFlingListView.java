package com.zennelia.chinaunicom.wxh.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list of the dialer's call rows and of the SMS conversations (layouts fragment_dialer and
 * fragment_sms_list). The screens use it as a plain ListView.
 */
public class ItemFlingListView extends ListView {

    public ItemFlingListView(Context context) {
        super(context);
    }

    public ItemFlingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ItemFlingListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
