/*
 * Email field that suggests completions for the part after "@". AtTokenizer makes the text from
 * the first "@" onward the token the dropdown replaces. EmailSuffixAdapter draws each suggestion
 * as the name typed before "@" joined to one suffix from its list. enoughToFilter holds the
 * dropdown back until an "@" follows at least one character. The adapter reads the view's current
 * text every time it draws a row, so the rows follow the typing.
 */
package cn.wo.account;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import java.lang.ref.WeakReference;

public class EmailAutoCompleteView extends MultiAutoCompleteTextView {
    public static class AtTokenizer implements MultiAutoCompleteTextView.Tokenizer {
        // 补全从@处开始
        public int findTokenStart(CharSequence text, int cursor) {
            String string = text.toString();

            int atPos = string.indexOf("@");
            if (atPos < 0) atPos = text.length(); // 没有@时置于文本末尾

            // With the cursor before the "@" (editing the name) the token runs from the start.
            if (atPos > cursor) atPos = 0;

            return atPos;
        }

        /**
         * Scans forward from the cursor and stops at the next "@" or at the end; for "bob@gm" and
         * cursor 1 it returns 3.
         */
        public int findTokenEnd(CharSequence text, int cursor) {
            int i = cursor;
            int len = text.length();

            while (i < len) {
                if (text.charAt(i) == '@') {
                    return i;
                } else {
                    i++;
                }
            }

            return len;
        }

        /**
         * Adds no separator, so the chosen text goes in as is; a Spanned input is copied into a
         * new SpannableString carrying all its spans.
         */
        public CharSequence terminateToken(CharSequence text) {
            int i = text.length();

            while (i > 0 && text.charAt(i - 1) == ' ') {
                i--;
            }

            if (i > 0 && text.charAt(i - 1) == '@') {
                return text;
            } else {
                if (text instanceof Spanned) {
                    SpannableString s = new SpannableString(text);
                    TextUtils.copySpansFrom((Spanned) text, 0, text.length(),
                            Object.class, s, 0);
                    return s;
                } else {
                    return text;
                }
            }
        }

    }

    public static class EmailSuffixAdapter extends ArrayAdapter<String> {
        private WeakReference<EmailAutoCompleteView> viewRef;
        private int layoutRes;
        private int textViewId;

        public EmailSuffixAdapter(Context context, EmailAutoCompleteView view_ , int resource, int textViewResourceId, String[] objects) {
            super(context, resource, objects);
            viewRef = new WeakReference<>(view_);
            layoutRes = resource;
            textViewId = textViewResourceId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            if (convertView != null){
                view = convertView;
            } else {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                view = inflater.inflate(layoutRes, null);
            }
            TextView textView = (TextView) view.findViewById(textViewId);
            // Takes the name before the first "@" of the live text, so for "bob@q" and suffix s
            // the row reads "bob" followed by s.
            String completed = viewRef.get().getText().toString();
            int atIndex = completed.indexOf("@");
            int end = atIndex != -1 ? atIndex : completed.length();
            completed = completed.substring(0, end);
            String suffix = getItem(position);
            textView.setText(completed + suffix);
            return view;
        }

    }

    public EmailAutoCompleteView(Context context) {
        super(context);
    }

    public EmailAutoCompleteView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmailAutoCompleteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean enoughToFilter() {
        // indexOf must be above 0, so a leading "@" as in "@x" does not open the dropdown, while
        // "a@" does.
        return getText().toString().contains("@") && getText().toString().indexOf("@") > 0;
    }
}
