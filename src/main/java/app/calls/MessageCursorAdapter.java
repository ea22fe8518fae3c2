/*
 * Binds each message row from the cursor. It writes the time and then puts the text into exactly
 * one of two bubbles, chosen by the row's type.
 */
package app.calls;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.zennelia.chinaunicom.wxh.R;

/**
 * The messages of one conversation from SmsRecordProvider: the time, then the text in the
 * incoming bubble (type "1", received) or the outgoing one (any other type, sent).
 */
public class MessageCursorAdapter extends SimpleCursorAdapter {

    public MessageCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView timeText = view.findViewById(R.id.message_time);
        TextView inText = view.findViewById(R.id.message_in);
        TextView outText = view.findViewById(R.id.message_out);

        // Read once and written to whichever bubble the type selects.
        String content = cursor.getString(cursor.getColumnIndex("content"));
        timeText.setText(cursor.getString(cursor.getColumnIndex("callTime")));
        // Both bubbles' visibility is set on every bind because a recycled view may still show the
        // other bubble from an earlier row. A null type goes to the outgoing one.
        if ("1".equals(cursor.getString(cursor.getColumnIndex("type")))) {
            inText.setText(content);
            inText.setVisibility(View.VISIBLE);
            outText.setVisibility(View.GONE);
        } else {
            outText.setText(content);
            outText.setVisibility(View.VISIBLE);
            inText.setVisibility(View.GONE);
        }
    }
}
