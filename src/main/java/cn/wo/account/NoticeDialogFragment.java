/*
 * Two-button notice dialog. newInstance puts the message and both button labels in the arguments
 * Bundle, and onCreateView reads them back and fills the layout, so the texts survive the fragment
 * being recreated. Each button closes the dialog and then calls the matching method of the
 * listener given through setListener.
 */
package cn.wo.account;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class NoticeDialogFragment extends DialogFragment {
    static final String CONTENT_KEY = "content";
    static final String NEGATIVE_TEXT_KEY = "negative_text";
    static final String POSITIVE_TEXT_KEY = "positive_text";
    String content;
    String negativeText;
    String positiveText;
    NoticeDialogListener listener;

    public static NoticeDialogFragment newInstance(String content, String negative_text, String positive_text){
        NoticeDialogFragment fragment = new NoticeDialogFragment();
        Bundle args = new Bundle();
        args.putString(CONTENT_KEY, content);
        args.putString(NEGATIVE_TEXT_KEY, negative_text);
        args.putString(POSITIVE_TEXT_KEY, positive_text);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.unicom_account_dialog_notice, container, false);
        // Reads the Bundle that newInstance filled, so the fragment must be created through it.
        Bundle arguments = getArguments();
        content = arguments.getString(CONTENT_KEY);
        negativeText = arguments.getString(NEGATIVE_TEXT_KEY);
        positiveText = arguments.getString(POSITIVE_TEXT_KEY);
        TextView contentView = (TextView) view.findViewById(R.id.content);

        contentView.setText(content);
        TextView negativeButton = (TextView) view.findViewById(R.id.btn_negtive);
        TextView positiveButton = (TextView) view.findViewById(R.id.btn_positive);
        // Only the positive button takes the theme color from the shared UnicomAccount
        // configuration.
        positiveButton.setTextColor(UnicomAccount.getInstance().getThemeConfig().getColor());
        negativeButton.setText(negativeText);
        positiveButton.setText(positiveText);
        // The listener is not kept in the Bundle, so setListener must be called before either
        // button is pressed, and again after the fragment is recreated.
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onNegativeClick();
            }
        });
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onPositiveClick();
            }
        });
        return view;
    }

    public void setListener(NoticeDialogListener listener) {
        this.listener = listener;
    }

    interface NoticeDialogListener{
        void onPositiveClick();
        void onNegativeClick();
    }
}
