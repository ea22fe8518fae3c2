/*
 * Checks that NameSortedCursor, wrapped around an in-memory contacts cursor, orders rows by the
 * pinyin of their display names and gives each row an index key in the CURSORWRAPPER_KEY column.
 * It also checks that the name and number filters return cursors holding only the matching rows,
 * which end at their last row.
 */
package app.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.MatrixCursor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NameSortedCursorTest {

    /**
     * Six rows; row 4 is the only one with has_phone_number 0, and it is also the only one absent
     * from the five names the sorted cursor is expected to hold.
     */
    private static MatrixCursor contacts() {
        MatrixCursor source = new MatrixCursor(new String[]{"_id", "display_name", "has_phone_number"});
        source.addRow(new Object[]{1, "张三", 1});
        source.addRow(new Object[]{2, "李四", 1});
        source.addRow(new Object[]{3, "Bob", 1});
        source.addRow(new Object[]{4, "王五", 0});
        source.addRow(new Object[]{5, "123", 1});
        source.addRow(new Object[]{6, "陈明", 1});
        return source;
    }

    /**
     * Walks the cursor by position and joins each display name to its key as "name/key", so a
     * single list comparison checks order, names and keys together.
     */
    private static List<String> names(NameSortedCursor cursor) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);
            names.add(cursor.getString(cursor.getColumnIndex("display_name"))
                    + "/" + cursor.getString(cursor.getColumnIndex("CURSORWRAPPER_KEY")));
        }
        return names;
    }

    @Test
    public void sortsByPinyinAndFiltersByName() {
        NameSortedCursor cursor = new NameSortedCursor(contacts());
        // Worked order: "123" takes the key "#" and comes first, then Bob B, 陈明 C (chen), 李四 L
        // (li), 张三 Z (zhang).
        assertEquals(Arrays.asList("123/#", "Bob/B", "陈明/C", "李四/L", "张三/Z"), names(cursor));

        // A pinyin spelling finds 张三, the Chinese characters themselves find 李四, and an empty
        // filter keeps all five rows.
        assertEquals(Arrays.asList("张三/Z"), names(cursor.filterByName("zhang")));
        assertEquals(Arrays.asList("李四/L"), names(cursor.filterByName("四")));
        assertEquals(5, cursor.filterByName("").getCount());
    }

    @Test
    public void filteredCursorsEndAtTheirLastRow() {
        NameSortedCursor names = new NameSortedCursor(contacts()).filterByName("zhang");
        assertTrue(names.moveToFirst());
        // True from moveToFirst and false from moveToNext means exactly one row matched, and
        // moving past it stops at the end.
        assertFalse(names.moveToNext());

        MatrixCursor phones = new MatrixCursor(new String[]{"_id", "display_name", "data1"});
        phones.addRow(new Object[]{1, "张三", "13900000001"});
        phones.addRow(new Object[]{2, "李四", "13800000002"});
        // Of the two phone rows, "94" leaves exactly one, as the assertions that follow require.
        PhoneContactCursor numbers = new PhoneContactCursor(phones).filterByNumber("94");
        assertTrue(numbers.moveToFirst());
        assertFalse(numbers.moveToNext());
    }
}
