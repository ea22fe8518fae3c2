package app.calls;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zennelia.chinaunicom.wxh.R;
import com.zennelia.chinaunicom.wxh.bo.Person;

import java.util.ArrayList;

import app.contacts.PhoneContactCursor;

/**
 * Multiple choice over the phone numbers of the contacts (a PhoneContactCursor). Tapping a row
 * adds or removes that contact's number in the caller's selected list and tells the listener.
 * Sections follow the sidebar, as in the contacts list.
 */
public class ContactPickerAdapter extends ContactsCursorAdapter {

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
}
