package com.zennelia.chinaunicom.wxh.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * The letter index beside a contact list: "#" then "A" to "Z", so a letter's index is the section
 * of NameSortedCursor ("#" 0, "A" 1 ... "Z" 26). Touching it reports the letter under the finger
 * and shows it in the overlay TextView; the list marks the section of its first row with
 * setChoose.
 */
public class Sidebar extends View {
    private static final String[] LETTERS = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
            "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
    private static final int TEXT_COLOR = Color.rgb(0x66, 0x66, 0x66);
    private static final int CHOSEN_COLOR = Color.rgb(0x1E, 0x88, 0xE5);

    private OnTouchingLetterChangedListener listener;
    private TextView textView;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int choose = -1;
    private boolean scrolling;
    private boolean touching;

    public Sidebar(Context context) {
        super(context);
    }

    public Sidebar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Sidebar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    /**
     * The overlay that shows the current letter while the index is touched or the list is dragged.
     */
    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    /**
     * True while the user drags the list: the overlay then follows the marked section.
     */
    public void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
        if (!scrolling && !touching) {
            hideLetter();
        }
    }

    /**
     * Marks the section of the list's first visible row; -1 marks none. Ignored while the index
     * itself is touched.
     */
    public void setChoose(int section) {
        if (touching || section == choose) {
            return;
        }
        choose = section;
        if (scrolling && section >= 0 && section < LETTERS.length) {
            showLetter(LETTERS[section]);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        int width = getWidth();
        float cell = height / (float) LETTERS.length;
        paint.setTextSize(Math.min(cell * 0.8f, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics())));
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == choose ? CHOSEN_COLOR : TEXT_COLOR);
            paint.setFakeBoldText(i == choose);
            float x = (width - paint.measureText(LETTERS[i])) / 2;
            float y = getPaddingTop() + cell * i + cell / 2 - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(LETTERS[i], x, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        int index = (int) ((event.getY() - getPaddingTop()) / height * LETTERS.length);
        index = Math.max(0, Math.min(LETTERS.length - 1, index));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                touching = true;
                if (index != choose) {
                    choose = index;
                    if (listener != null) {
                        listener.onTouchingLetterChanged(LETTERS[index]);
                    }
                    invalidate();
                }
                showLetter(LETTERS[index]);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                hideLetter();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void showLetter(String letter) {
        if (textView != null) {
            textView.setText(letter);
            textView.setVisibility(View.VISIBLE);
        }
    }

    private void hideLetter() {
        if (textView != null) {
            textView.setVisibility(View.INVISIBLE);
        }
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String letter);
    }
}
