package app.calls;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.zennelia.chinaunicom.wxh.R;
import com.zennelia.chinaunicom.wxh.WxhApplication;

import java.util.HashSet;
import java.util.Set;

import app.util.CryptoUtil;

/**
 * The SMS conversations from LastSmsProvider, one row per other party with its latest message.
 * A tap opens the conversation; a received message not yet marked (status "0") shows the mark
 * button, which hands the row's _id to onMarkClick.
 */
public class SmsCursorAdapter extends SimpleCursorAdapter {

    public interface OnSmsItemListener {
        void onMarkClick(String id);

        void showSmsDetail(String phoneNo, String userPhoneNo, String seqNo);
    }

    private final WxhApplication app;
    private final Set<String> markedIds = new HashSet<String>();
    private OnSmsItemListener listener;

    public SmsCursorAdapter(FragmentActivity activity, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(activity, layout, c, from, to, flags);
        this.app = (WxhApplication) activity.getApplication();
    }

    public void setOnSmsItemListener(OnSmsItemListener listener) {
        this.listener = listener;
    }

    /**
     * The row with this _id shows no mark button from now on, without waiting for a reload.
     */
    public void refreshItem(String id) {
        markedIds.add(id);
        notifyDataSetChanged();
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final String id = cursor.getString(cursor.getColumnIndex("_id"));
        // otherPart is stored encrypted with the application's key; a value that does not
        // decrypt is shown as stored.
        String otherPart = cursor.getString(cursor.getColumnIndex("otherPart"));
        String plain = CryptoUtil.decrypt(otherPart, app.getIv());
        final String phoneNo = plain == null ? otherPart : plain;
        String subNumber = cursor.getString(cursor.getColumnIndex("subNumber"));
        final String seqNo = String.valueOf(app.indexOfSubNumber(subNumber));

        ((TextView) view.findViewById(R.id.sms_item_name)).setText(phoneNo);
        ((TextView) view.findViewById(R.id.sms_item_sub_number)).setText(subNumber);
        ((TextView) view.findViewById(R.id.sms_item_time)).setText(cursor.getString(cursor.getColumnIndex("callTime")));
        ((TextView) view.findViewById(R.id.sms_item_body)).setText(cursor.getString(cursor.getColumnIndex("content")));

        View markButton = view.findViewById(R.id.sms_item_mark);
        if ("0".equals(cursor.getString(cursor.getColumnIndex("status"))) && !markedIds.contains(id)) {
            markButton.setVisibility(View.VISIBLE);
        } else {
            markButton.setVisibility(View.GONE);
        }
        markButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onMarkClick(id);
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.showSmsDetail(phoneNo, phoneNo, seqNo);
            }
        });
    }
}
