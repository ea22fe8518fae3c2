package app.calls;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zennelia.chinaunicom.wxh.R;
import com.zennelia.chinaunicom.wxh.WxhApplication;

import java.util.HashSet;
import java.util.Set;

import app.util.CryptoUtil;

/**
 * The dialer's list over two cursors: slot 0 the latest call with each other party
 * (LastCallProvider), slot 1 the phone contacts matching the typed digits (a PhoneContactCursor).
 * Slot 0 rows come first. Every row shows a number or name in R.id.text_name, which the dialer
 * copies on an item click. A call not yet marked (status "0") shows the mark button; a contact row
 * dials its number on a tap and opens the contact through its detail button.
 */
public class CallLogAdapter extends BaseAdapter {

    public interface CallLogListener {
        void onMarkClick(String number);

        void onSingleTap(String number);

        void onContactClick(int contactId, String name);
    }

    private final Context context;
    private final Cursor[] cursors = new Cursor[2];
    private final Set<String> unmarkedNumbers = new HashSet<String>();
    private CallLogListener listener;
    private boolean showSections;
    private boolean showAvatars;

    public CallLogAdapter(Context context) {
        this.context = context;
    }

    /**
     * showSections puts the initial letter above the first contact of each letter; showAvatars
     * shows each contact's first character in front of the row.
     */
    public void setOptions(boolean showSections, boolean showAvatars) {
        this.showSections = showSections;
        this.showAvatars = showAvatars;
        notifyDataSetChanged();
    }

    public void setListener(CallLogListener listener) {
        this.listener = listener;
    }

    /**
     * The cursor stays owned by its loader; null empties the slot.
     */
    public void updateData(int slot, Cursor cursor) {
        cursors[slot] = cursor;
        notifyDataSetChanged();
    }

    /**
     * The number no longer shows the mark button, without waiting for a reload.
     */
    public void unmarkNumber(String number) {
        unmarkedNumbers.add(number);
        notifyDataSetChanged();
    }

    private int countOf(int slot) {
        Cursor cursor = cursors[slot];
        return cursor == null || cursor.isClosed() ? 0 : cursor.getCount();
    }

    @Override
    public int getCount() {
        return countOf(0) + countOf(1);
    }

    @Override
    public Object getItem(int position) {
        return position < countOf(0) ? cursors[0] : cursors[1];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_call_log, parent, false);
        }
        TextView nameText = view.findViewById(R.id.text_name);
        TextView detailText = view.findViewById(R.id.text_detail);
        TextView sectionText = view.findViewById(R.id.text_section);
        TextView avatarText = view.findViewById(R.id.text_avatar);
        View markButton = view.findViewById(R.id.img_mark);
        View detailButton = view.findViewById(R.id.img_detail);
        sectionText.setVisibility(View.GONE);
        avatarText.setVisibility(View.GONE);

        if (position < countOf(0)) {
            Cursor cursor = cursors[0];
            cursor.moveToPosition(position);
            // otherPart is stored encrypted with the application's key; a value that does not
            // decrypt is shown as stored.
            String otherPart = cursor.getString(cursor.getColumnIndex("otherPart"));
            String plain = CryptoUtil.decrypt(otherPart,
                    ((WxhApplication) context.getApplicationContext()).getIv());
            final String number = plain == null ? otherPart : plain;
            nameText.setText(number);
            detailText.setText(cursor.getString(cursor.getColumnIndex("subNumber")) + "  "
                    + cursor.getString(cursor.getColumnIndex("callTime")));
            detailButton.setVisibility(View.GONE);
            if ("0".equals(cursor.getString(cursor.getColumnIndex("status"))) && !unmarkedNumbers.contains(number)) {
                markButton.setVisibility(View.VISIBLE);
            } else {
                markButton.setVisibility(View.GONE);
            }
            markButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onMarkClick(number);
                }
            });
            view.setOnClickListener(null);
            view.setClickable(false);
        } else {
            int contactPosition = position - countOf(0);
            Cursor cursor = cursors[1];
            cursor.moveToPosition(contactPosition);
            final String name = cursor.getString(cursor.getColumnIndex("display_name"));
            final String number = cursor.getString(cursor.getColumnIndex("data1"));
            final int contactId = cursor.getInt(cursor.getColumnIndex("contact_id"));
            String key = cursor.getString(cursor.getColumnIndex("CURSORWRAPPER_KEY"));
            if (showSections && (contactPosition == 0 || !key.equals(keyAt(contactPosition - 1)))) {
                sectionText.setText(key);
                sectionText.setVisibility(View.VISIBLE);
            }
            if (showAvatars && name != null && name.length() > 0) {
                avatarText.setText(name.substring(0, 1));
                avatarText.setVisibility(View.VISIBLE);
            }
            nameText.setText(name);
            detailText.setText(number);
            markButton.setVisibility(View.GONE);
            detailButton.setVisibility(View.VISIBLE);
            detailButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onContactClick(contactId, name);
                }
            });
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onSingleTap(number);
                }
            });
        }
        return view;
    }

    private String keyAt(int contactPosition) {
        Cursor cursor = cursors[1];
        cursor.moveToPosition(contactPosition);
        String key = cursor.getString(cursor.getColumnIndex("CURSORWRAPPER_KEY"));
        cursor.moveToPosition(contactPosition + 1);
        return key;
    }
}
