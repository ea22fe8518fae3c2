/*
 * A non-cancelable dialog showing the agreement text, with two clickable titles and agree/disagree
 * buttons. Every action goes to the target fragment through onActivityResult. The buttons send
 * RESULT_OK or RESULT_CANCELED. The two titles send separate custom result codes, so the target
 * can tell which one was tapped. Nothing here closes the dialog, so the target must do that, and a
 * target must be set before any tap.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.zennelia.chinaunicom.wxh.R;

public class UserAgreementDialog extends DialogFragment {

    public static UserAgreementDialog newInstance() {

        return new UserAgreementDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_user_agreement, null);

        ((TextView)v.findViewById(cn.wo.account.R.id.title)).setText("用户协议和隐私保护");
        TextView hint_tv = v.findViewById(R.id.hint_tv);

        TextView content_tv = v.findViewById(R.id.content_tv);
        // The spans below use fixed character offsets into this text, so changing the length of
        // the first appended string moves the titles out from under them.
        final SpannableStringBuilder sb = new SpannableStringBuilder();
        sb.append("感谢您选择沃小号APP！\n我们非常重视您的个人信息和隐私保护。为了更好地保障您的个人权益，在您使用我们的产品前，请务必审慎阅读");
        sb.append("《沃小号服务协议》");
        sb.append("与");
        sb.append("《沃小号隐私政策》");
        sb.append("内的所有条款，尤其是：\n1、服务协议中的注意事项\n2、隐私政策中我们收集您的个人信息的用途和保护\n3、隐私政策中加粗进行标识的重要条款\n如您对以上协议有任何疑问，可通过人工客服555-0100或发邮件至support@service.example与我们联系。您点击“同意并继续”的行为即表示您已阅读完毕并同意以上协议的全部内容。\n如您同意以上协议内容，请点击“同意并继续”，开始使用我们的产品和服务\n");
        // the two spans cover the service agreement and privacy policy titles
        sb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View v) {
                // A custom result code rather than OK or CANCELED marks a tap on the first title;
                // the second title uses its own code.
                getTargetFragment().onActivityResult(getTargetRequestCode(), 3333, null);
            }
        }, 63, 72, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        sb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View v) {
                getTargetFragment().onActivityResult(getTargetRequestCode(), 4444, null);
            }
        }, 73, 82, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        content_tv.setText(sb);
        content_tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        // LinkMovementMethod is what passes taps to the ClickableSpans; without it the text shows
        // but clicks do nothing.
        content_tv.setMovementMethod(LinkMovementMethod.getInstance());

        final Button agree_btn = (Button) v.findViewById(R.id.agree_btn);
        Button disagree_btn = (Button) v.findViewById(R.id.disagree_btn);
        AlertDialog.Builder builder =
                new AlertDialog.Builder(getActivity());

        agree_btn.setText("同意并继续");
        agree_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getTargetFragment().onActivityResult(getTargetRequestCode(),Activity.RESULT_OK, null);
            }
        });

        disagree_btn.setText("不同意");
        disagree_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getTargetFragment().onActivityResult(getTargetRequestCode(),Activity.RESULT_CANCELED, null);
            }
        });

        builder.setView(v);
        Dialog d = builder.create();
        // Back and outside touches cannot close the dialog, so the user must press one of the two
        // buttons.
        setCancelable(false);
        return d;
    }

}
