/*
 * Builds in code a dialog with a hint line and a slider running from 0 to MAX, then hides a random
 * target in the slider's secondary progress. Only the position where the user lets go is judged,
 * in verify. verify reports every outcome to the result listener. On a pass it closes the dialog
 * and hands a random UUID string to the puzzle callback. On a miss it shows a retry hint and draws
 * a new target. Both listeners are optional and are read at release time, so either can be set any
 * time before the user lets go.
 */
package cn.wo.account.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Random;
import java.util.UUID;

/**
 * Slider captcha shown before an SMS code is sent. The gap is marked on the slider's track
 * (its secondary progress); releasing the slider within TOLERANCE of it passes, and the dialog
 * hands a fresh verification token to the BlockPuzzleCallback. A miss moves the gap and resets
 * the slider. Every release is reported to the VerifyResultListener.
 */
public class PuzzleDialog extends Dialog {
    private static final int MAX = 100;
    /**
     * This is the allowed distance in slider units, inclusive. With a gap at 40, releases from 37
     * to 43 pass.
     */
    private static final int TOLERANCE = 3;

    private final Random random = new Random();
    private BlockPuzzleCallback blockPuzzleCallback;
    private VerifyResultListener verifyResultListener;
    private SeekBar slider;
    private TextView hintView;

    public interface BlockPuzzleCallback {
        void onVerified(String token);
    }

    public interface VerifyResultListener {
        void onVerifyResult(boolean result);
    }

    public PuzzleDialog(Activity activity) {
        super(activity);
    }

    public void setBlockPuzzleCallback(BlockPuzzleCallback blockPuzzleCallback) {
        this.blockPuzzleCallback = blockPuzzleCallback;
    }

    public void setVerifyResultListener(VerifyResultListener verifyResultListener) {
        this.verifyResultListener = verifyResultListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("安全验证");
        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        // Converts 16 dp to pixels. At density 2.0 the padding is 32 px on each side.
        int padding = (int) (16 * getContext().getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        hintView = new TextView(getContext());
        hintView.setText("拖动滑块，使其与缺口对齐");
        content.addView(hintView);
        slider = new SeekBar(getContext());
        slider.setMax(MAX);
        slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Dragging changes nothing. Only the final position on release reaches verify.
                verify(seekBar.getProgress());
            }
        });
        content.addView(slider, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(content);
        // This must come after the slider is created, because newGap writes to it.
        newGap();
    }

    /**
     * Checks the released slider position against the gap.
     */
    void verify(int position) {
        // Example: with the gap at 50, a release at 54 is 4 away, which is over the tolerance, so
        // the attempt fails.
        boolean passed = Math.abs(position - slider.getSecondaryProgress()) <= TOLERANCE;
        if (verifyResultListener != null) {
            verifyResultListener.onVerifyResult(passed);
        }
        if (passed) {
            // The dialog is closed before the callback receives the token.
            dismiss();
            if (blockPuzzleCallback != null) {
                blockPuzzleCallback.onVerified(UUID.randomUUID().toString());
            }
        } else {
            hintView.setText("验证失败，请重试");
            newGap();
        }
    }

    private void newGap() {
        slider.setProgress(0);
        // nextInt(70) gives 0 to 69, so the gap lands between 20 and 89. A slider left at 0 is
        // therefore at least 20 away and can never pass.
        slider.setSecondaryProgress(20 + random.nextInt(MAX - 30));
    }
}
