package app.calls;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.SectionIndexer;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.zennelia.chinaunicom.wxh.R;

/**
 * The phone's contacts, sorted by NameSortedCursor. A row shows the name and keeps the contact id
 * in its hidden "loookup" text. Sections follow the sidebar: 0 is "#", 1 to 26 are "A" to "Z",
 * read from the cursor's virtual column CURSORWRAPPER_KEY.
 */
public class ContactsCursorAdapter extends SimpleCursorAdapter implements SectionIndexer {
    private static final String[] SECTIONS = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
            "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    public ContactsCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
    }

    /**
     * Hands the adapter a (possibly re-filtered) cursor without closing the one it held.
     */
    public void setCursor(Cursor cursor) {
        swapCursor(cursor);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((TextView) view.findViewById(R.id.name)).setText(cursor.getString(cursor.getColumnIndex("display_name")));
        ((TextView) view.findViewById(R.id.loookup)).setText(cursor.getString(cursor.getColumnIndex("_id")));
    }

    @Override
    public Object[] getSections() {
        return SECTIONS;
    }

    /**
     * The first row of the section, or -1 when no contact falls in it.
     */
    @Override
    public int getPositionForSection(int section) {
        Cursor cursor = getCursor();
        if (cursor == null || section < 0 || section >= SECTIONS.length) {
            return -1;
        }
        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);
            if (SECTIONS[section].equals(cursor.getString(cursor.getColumnIndex("CURSORWRAPPER_KEY")))) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        Cursor cursor = getCursor();
        if (cursor == null || !cursor.moveToPosition(position)) {
            return -1;
        }
        String key = cursor.getString(cursor.getColumnIndex("CURSORWRAPPER_KEY"));
        if (key == null || key.length() != 1 || key.charAt(0) < 'A' || key.charAt(0) > 'Z') {
            return 0;
        }
        return key.charAt(0) - 'A' + 1;
    }
}
