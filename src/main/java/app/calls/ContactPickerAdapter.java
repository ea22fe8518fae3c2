package app.calls;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SectionIndexer;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.zennelia.chinaunicom.wxh.R;
import com.zennelia.chinaunicom.wxh.bo.Person;

import java.util.ArrayList;

import app.contacts.PhoneContactCursor;

/**
 * Multiple choice over the phone numbers of the contacts (a PhoneContactCursor). Tapping a row
 * adds or removes that contact's number in the caller's selected list and tells the listener.
 * Sections follow the sidebar: 0 is "#", 1 to 26 are "A" to "Z".
 */
public class ContactPickerAdapter extends SimpleCursorAdapter implements SectionIndexer {
    private static final String[] SECTIONS = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
            "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    public interface OnSelectionChangedListener {
        void onSelectionChanged();
    }

    private final ArrayList<Person> selected;
    private OnSelectionChangedListener listener;

    public ContactPickerAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags,
                                ArrayList<Person> selected) {
        super(context, layout, c, from, to, flags);
        this.selected = selected;
    }

    public void setListener(OnSelectionChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Hands the adapter the contacts again after they were filtered, without closing them.
     */
    public void setData(PhoneContactCursor contacts) {
        swapCursor(contacts);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final Person person = new Person();
        person.setId(cursor.getInt(cursor.getColumnIndex("contact_id")));
        person.setName(cursor.getString(cursor.getColumnIndex("display_name")));
        person.setPhone(cursor.getString(cursor.getColumnIndex("data1")));

        ((TextView) view.findViewById(R.id.contact_picker_name)).setText(person.getName());
        ((TextView) view.findViewById(R.id.contact_picker_number)).setText(person.getPhone());
        final CheckBox check = view.findViewById(R.id.contact_picker_check);
        check.setChecked(selected.contains(person));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selected.contains(person)) {
                    selected.remove(person);
                } else {
                    selected.add(person);
                }
                check.setChecked(selected.contains(person));
                listener.onSelectionChanged();
            }
        });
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
