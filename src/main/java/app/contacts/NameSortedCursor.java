/*
 * Presents contacts that have a phone number and a non-empty display name as a cursor, sorted by a
 * pinyin key derived from the surname. The constructor reads every source row once, converts names
 * with PinyinUtils and records each kept row's original index. filterByName narrows the visible
 * list, and every move method maps the filtered position back to that index on the wrapped cursor.
 * Two extra virtual columns, resolved by getColumnIndex and read by getString, return the current
 * item's sort key and given-name pinyin.
 */
package app.contacts;

import android.database.Cursor;
import android.database.CursorWrapper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import pinyin.PinyinUtils;

public class NameSortedCursor extends CursorWrapper implements Comparator<NameSortedCursor.ContactItem> {
   Cursor cursor;
   /**
    * getCount and positions refer to filteredItems; allItems keeps the full sorted list so a
    * filter can be widened again.
    */
   ArrayList<NameSortedCursor.ContactItem> filteredItems = new ArrayList();
   ArrayList<NameSortedCursor.ContactItem> allItems = new ArrayList();
   /**
    * -1 means before the first item and filteredItems.size() means after the last, as in the
    * Cursor contract.
    */
   int position = -1;

   public NameSortedCursor(Cursor source) {
      super(source);
      this.cursor = source;
      // A null, closed or empty source leaves both lists empty, so getCount() returns 0.
      if(source != null && !source.isClosed() && this.cursor.getCount() > 0) {
         this.cursor.moveToFirst();

         // row counts every source row, kept or not, so rowIndex is an absolute position in the
         // wrapped cursor; if only rows 0 and 2 qualify, their items get rowIndex 0 and 2.
         for(int row = 0; !this.cursor.isAfterLast(); ++row) {
            String name = source.getString(source.getColumnIndex("display_name"));
            int hasPhoneNumber = source.getInt(source.getColumnIndex("has_phone_number"));
            if(hasPhoneNumber == 1 && name != null && !name.isEmpty()) {
               String[] pinyin = PinyinUtils.toPinyin(name);
               // Missing pinyin parts become "" so compare and filterByName can call String
               // methods on them without null checks.
               if(pinyin[0] == null) {
                  pinyin[0] = "";
               }

               if(pinyin[1] == null) {
                  pinyin[1] = "";
               }

               NameSortedCursor.ContactItem item = new NameSortedCursor.ContactItem();
               item.setName(name);
               item.setSurnamePinyin(pinyin[0]);
               item.setGivenPinyin(pinyin[1]);
               item.setPinyin(PinyinUtils.getSortKey(item.getSurnamePinyin()));
               item.rowIndex = row;
               this.allItems.add(item);
            }

            this.cursor.moveToNext();
         }
      }

      // Sorting happens once here; later filters keep this order because they copy from allItems
      // in sequence.
      Collections.sort(this.allItems, this);
      this.filteredItems.addAll(this.allItems);
   }

   @Override
   public int compare(NameSortedCursor.ContactItem first, NameSortedCursor.ContactItem second) {
      // Equal sort keys fall back to the surname pinyin, so two items sharing a key are ordered,
      // for example, "li" before "liu".
      if(first.getPinyin().equals(second.getPinyin())) {
         return first.getSurnamePinyin().compareTo(second.getSurnamePinyin());
      }

      // "#" sorts before all other keys
      if("#".equals(first.getPinyin())) {
         return -1;
      }

      if("#".equals(second.getPinyin())) {
         return 1;
      }

      return first.getPinyin().compareTo(second.getPinyin());
   }

   public NameSortedCursor filterByName(CharSequence constraint) {
      if(constraint != null && !TextUtils.isEmpty(constraint)) {
         this.filteredItems.clear();

         for(NameSortedCursor.ContactItem item : this.allItems) {
            // A case-insensitive substring test: both sides are uppercased, so the constraint "li"
            // keeps an item whose surname pinyin is "LIU".
            if(item.getGivenPinyin().toUpperCase().contains(constraint.toString().toUpperCase())
                  || item.getSurnamePinyin().toUpperCase().contains(constraint.toString().toUpperCase())
                  || item.getName().toUpperCase().contains(constraint.toString().toUpperCase())) {
               this.filteredItems.add(item);
            }
         }
      } else {
         // A null or empty constraint restores every item. Neither branch resets position, so
         // callers should move the cursor after filtering.
         this.filteredItems.clear();
         this.filteredItems.addAll(this.allItems);
      }

      return this;
   }

   @Override
   public int getColumnIndex(String columnName) {
      int index;
      // The virtual columns sit just past the real ones: with 5 source columns, CURSORWRAPPER_KEY
      // is 5 and CURSORWRAPPER_PY is 6.
      if(columnName.equals("CURSORWRAPPER_KEY")) {
         index = this.cursor.getColumnCount() + 0;
      } else if(columnName.equals("CURSORWRAPPER_PY")) {
         index = this.cursor.getColumnCount() + 1;
      } else {
         index = this.cursor.getColumnIndex(columnName);
      }

      return index;
   }

   @Override
   public int getCount() {
      return this.filteredItems.size();
   }

   @Override
   public int getPosition() {
      return this.position;
   }

   @Override
   public String getString(int columnIndex) {
      String value;
      // Virtual columns read the item at the current filtered position, so the cursor must be on a
      // valid item; real columns come from the wrapped cursor, which moveToPosition already placed
      // on that item's row.
      if(columnIndex == this.cursor.getColumnCount() + 0) {
         value = this.filteredItems.get(this.position).getPinyin();
      } else if(columnIndex == this.cursor.getColumnCount() + 1) {
         value = this.filteredItems.get(this.position).getGivenPinyin();
      } else {
         value = this.cursor.getString(columnIndex);
      }

      return value;
   }

   @Override
   public boolean move(int offset) {
      return this.moveToPosition(this.position + offset);
   }

   @Override
   public boolean moveToFirst() {
      return this.moveToPosition(0);
   }

   @Override
   public boolean moveToLast() {
      int last = this.getCount() - 1;
      return this.moveToPosition(last);
   }

   @Override
   public boolean moveToNext() {
      return this.moveToPosition(this.position + 1);
   }

   @Override
   public boolean moveToPosition(int position) {
      // In range: store the filtered position and move the wrapped cursor to the matching source
      // row.
      if(position >= 0 && position < this.filteredItems.size()) {
         this.position = position;
         int row = this.filteredItems.get(position).rowIndex;
         return this.cursor.moveToPosition(row);
      }

      // Out-of-range targets are clamped to -1 or size; with 3 items, moveToNext from position 2
      // sets position 3 and returns false.
      if(position < 0) {
         this.position = -1;
      }

      if(position >= this.filteredItems.size()) {
         this.position = this.filteredItems.size();
      }

      // Off either end: the underlying cursor goes before its first or after its last row.
      return this.cursor.moveToPosition(this.position < 0 ? -1 : this.cursor.getCount());
   }

   @Override
   public boolean moveToPrevious() {
      return this.moveToPosition(this.position - 1);
   }

   public static class ContactItem {
      private String pinyin;
      private String name;
      private String surnamePinyin;
      private String givenPinyin;
      private int rowIndex;

      public String getPinyin() {
         return this.pinyin;
      }

      public String getName() {
         return this.name;
      }

      public String getSurnamePinyin() {
         return this.surnamePinyin;
      }

      public String getGivenPinyin() {
         return this.givenPinyin;
      }

      public void setPinyin(String pinyin) {
         this.pinyin = pinyin;
      }

      public void setName(String name) {
         this.name = name;
      }

      public void setSurnamePinyin(String surnamePinyin) {
         this.surnamePinyin = surnamePinyin;
      }

      public void setGivenPinyin(String givenPinyin) {
         this.givenPinyin = givenPinyin;
      }
   }
}
