/*
 * Full-screen overlay dialog that shows fingerprint login progress and passes user actions back to
 * a DialogListener. After the fragment is attached, onCreateDialog removes the title and
 * onCreateView inflates the layout and binds the three text views. onActivityCreated then centers
 * the window and stretches it over the screen on a translucent dark background. The owner drives
 * the visible text through updateState with an integer code, and the success code closes the
 * dialog by itself after half a second. Cancel clicks and every dismissal are forwarded to the
 * listener when one is set.
 */
package cn.wo.fingerprint;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.wo.account.R;
import androidx.core.content.ContextCompat;

/**
 * Full-screen dialog that shows the state of a fingerprint login.
 */

public class FingerprintDialogFragment extends DialogFragment {

    /**
     * Takes no arguments; the listener has to be supplied separately through setListener, or
     * cancel and dismiss events go nowhere.
     */
    public static FingerprintDialogFragment newInstance(){
        return new FingerprintDialogFragment();
    }

    private DialogListener listener;
    /**
     * Link for switching to another login method; the failure and error states reveal it, and it
     * is hidden again when clicked or when the dialog is dismissed.
     */
    private TextView cutText;
    private TextView cancelText;
    private TextView statusText;
    private Activity activity;

    /**
     * A zero dimAmount with FLAG_DIM_BEHIND set adds no system dimming, so the darkening comes
     * only from the semi-transparent background color.
     */
    private void applyDialogWindowStyle(Window window){
        if(window == null)return;
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.CENTER;//设置dialog显示位置
        layoutParams.dimAmount = 0.0f;//dialog背景的变暗程度
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(layoutParams);
        window.setBackgroundDrawableResource(R.color.black_alpha60);
        // MATCH_PARENT in both directions makes the dialog window cover the whole screen instead
        // of wrapping its content.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT);
    }

    // 1: waiting for touch, 2: failed, 3: error, 4: succeeded
    public void updateState(int state){
        // The views are used without null checks, so this must run after onCreateView has bound
        // them; codes outside 1 to 4 change nothing.
        switch (state){
            case 1:
                statusText.setTextColor(ContextCompat.getColor(activity,R.color.black));
                statusText.setText(activity.getString(R.string.touch_2_auth));
                cancelText.setVisibility(View.VISIBLE);
                break;
            // Failure (2) and error (3) share the same styling and differ only in the message;
            // both reveal the switch link.
            case 2:
                statusText.setTextColor(ContextCompat.getColor(activity,R.color.black));
                statusText.setText(activity.getString(R.string.biometric_dialog_state_failed));
                cancelText.setVisibility(View.VISIBLE);
                cutText.setVisibility(View.VISIBLE);
                cutText.setTextColor(ContextCompat.getColor(activity,R.color.fingerprint_sky_blue));
                cancelText.setTextColor(ContextCompat.getColor(activity,R.color.fingerprint_sky_black));
                break;
            case 3:
                statusText.setTextColor(ContextCompat.getColor(activity,R.color.black));
                statusText.setText(activity.getString(R.string.biometric_dialog_state_error));
                cancelText.setVisibility(View.VISIBLE);
                cutText.setVisibility(View.VISIBLE);
                cutText.setTextColor(ContextCompat.getColor(activity,R.color.fingerprint_sky_blue));
                cancelText.setTextColor(ContextCompat.getColor(activity,R.color.fingerprint_sky_black));
                break;
            case 4:
                statusText.setTextColor(ContextCompat.getColor(activity,R.color.text_green));
                statusText.setText(activity.getString(R.string.biometric_dialog_state_succeeded));
                cancelText.setVisibility(View.VISIBLE);
                // The close is posted on statusText with a 500 ms delay; isAdded skips it if the
                // fragment was removed meanwhile, and dismissAllowingStateLoss avoids an exception
                // when the host state has already been saved.
                statusText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded()) {
                            dismissAllowingStateLoss();
                        }
                    }
                },500);
                break;
            default:break;
        }

    }

    public void setListener(DialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        applyDialogWindowStyle(window);
    }

    /**
     * Both onAttach overloads store the host, so the field is filled whichever one the platform
     * calls; this one casts, so the host must be an Activity.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if(dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(R.color.black_alpha60);
        }
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.finger_login_dialog, container);

        RelativeLayout relativeLayout = rootView.findViewById(R.id.root_view);
        relativeLayout.setClickable(false);
        cutText = rootView.findViewById(R.id.tv_cut);
        statusText = rootView.findViewById(R.id.tv_status);
        cancelText = rootView.findViewById(R.id.tv_cancel);
        // The switch link only gives feedback: it shows a toast, recolors the status text and
        // hides itself, without dismissing the dialog or notifying the listener.
        cutText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(activity, "切换其他登录的方式", Toast.LENGTH_SHORT).show();
                statusText.setTextColor(ContextCompat.getColor(activity, R.color.fingerprint_sky_blue));
                cutText.setVisibility(View.GONE);
            }
        });

        // The listener hears onCancelClicked first; dismiss then leads to onDismiss, so it also
        // receives onDismissed afterwards.
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancelClicked();
                }
                dismiss();
            }
        });
        return rootView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Restores the status color and hides the switch link so a later showing does not start in
        // the failure look; this runs for cancel, the automatic success close and any other
        // dismissal.
        statusText.setTextColor(ContextCompat.getColor(activity,R.color.fingerprint_sky_blue));
        cutText.setVisibility(View.GONE);
        if (listener != null) {
            listener.onDismissed();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    public interface DialogListener{
        void onDismissed();
        void onCancelClicked();
    }
}
