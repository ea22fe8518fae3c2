/*
 * Shows one SMS conversation with a phone number and lets the user send messages from the main
 * number or a chosen sub number. onCreateView reads the phoneno, contactname and seqno arguments,
 * binds the views, then setupViews wires the buttons and starts a cursor loader over the SMS
 * record provider whose results feed the list adapter. The sub number picker sends its choice back
 * through onActivityResult with request code 2500, which updates subNumber and its label; the send
 * button reads subNumber when it is clicked. onBackPressed destroys the loader before popping the
 * back stack.
 */
package app.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.example.punch.clock.WoAnalytics;
import com.zennelia.chinaunicom.wxh.R;
import com.zennelia.chinaunicom.wxh.WxhApplication;
import com.zennelia.chinaunicom.wxh.provider.SmsRecordProvider;

import app.listener.BackListener;
import app.calls.MessageCursorAdapter;
import androidx.core.content.ContextCompat;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import app.util.CryptoUtil;
import app.util.SmsSender;

public class SmsChatFragment extends Fragment implements BackListener {

    private static final String TAG = SmsChatFragment.class.getSimpleName();

    String phoneNo;

    String contactName;

    String subNumber;

    TextView titleView;

    ListView messageList;

    ImageView subNumberSwitch;

    TextView subNumberLabel;

    EditText messageInput;

    ImageView sendButton;

    ImageView backButton;

    /**
     * Menu labels from the last picker opened; onActivityResult indexes into this array with the
     * picked position.
     */
    private String[] subNumbers;

    ItemPickerDialog subNumberPicker;

    MessageCursorAdapter messageAdapter;

    androidx.loader.app.LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks;

    CursorLoader smsLoader;

    WxhApplication app;

    private void setupViews() {

        app = (WxhApplication) getActivity().getApplication();

        // Falls back to the raw phone number when no contact name was passed in the arguments.
        if (contactName == null) {
            titleView.setText(phoneNo);
        } else {
            titleView.setText(contactName);
        }

        // subNumber comes from the seqno argument and must not be null here, since setSubNumber
        // calls equals on it.
        setSubNumber(subNumber);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        subNumberSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The picker opens only when the application has at least one sub number;
                // otherwise a toast is shown and nothing changes.
                if (app.getSubNumbers().size() > 0) {
                    subNumbers = app.buildMenuItems();
                    subNumberPicker = ItemPickerDialog.newInstance(subNumbers);
                    // Request code 2500 is matched in onActivityResult to read the picked item.
                    subNumberPicker.setTargetFragment(SmsChatFragment.this, 2500);
                    subNumberPicker.show(getFragmentManager(), null);
                } else {
                    Toast.makeText(getActivity(), "您当前无法切换小号", Toast.LENGTH_SHORT).show();
                }
            }
        });


        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(messageInput.getText())) {

                    // 检查发送权限
                    int permission = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.SEND_SMS);
                    // Without SEND_SMS the dialog only explains the problem and closes; no
                    // permission request is made and nothing is sent.
                    if (permission != PackageManager.PERMISSION_GRANTED) {
                        new AlertDialog.Builder(getContext()).setCancelable(false)
                                .setMessage("权限申请：\n由于缺少部分权限，无法正常使用发送短信功能。")
                                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();

                    } else {

                        // 发送短信之前再检查一下小号
                        boolean allowed = true;

                        // Only indexes "1" to "4" are checked against the application's current
                        // sub numbers; "0" and any other value skip the check and are sent as they
                        // are.
                        if (subNumber.equals("1") || subNumber.equals("2") ||
                                subNumber.equals("3") || subNumber.equals("4")) {
                            if (app.getNumberByIndex(subNumber) == null) {
                                allowed = false;
                                Toast.makeText(getContext(), "小号" + subNumber + "已经不存在，请选择要用于发送短信的小号", Toast.LENGTH_SHORT).show();
                            }
                        }

                        if (allowed) {
                            SmsSender.sendSms(getActivity(), subNumber, phoneNo, messageInput.getText().toString());
                            // The input is cleared only after sendSms is called, so a blocked send
                            // keeps the typed text.
                            messageInput.setText("");
                        }
                    }

                }
            }
        });

        // Starts with a null cursor and empty column mappings; the cursor is supplied later by
        // onLoadFinished.
        messageAdapter = new MessageCursorAdapter(getContext(), R.layout.sms_session_2, null, new String[]{}, new int[]{}, android.widget.CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);

        loaderCallbacks = new androidx.loader.app.LoaderManager.LoaderCallbacks<Cursor>() {

            @Override
            public Loader<Cursor> onCreateLoader(int id, Bundle args) {

                // The number is normalized and then encrypted with the application's IV, so it can
                // be compared with the stored otherPart values.
                String formattedNumber = SmsSender.normalizeNumber(phoneNo);
                String cryptoNumber = CryptoUtil.encrypt(formattedNumber, app.getIv());

                // Selects rows whose otherPart equals either the literal '+other+' or the
                // encrypted number, ordered by callTime with no direction given.
                smsLoader = new CursorLoader(
                        getContext(),
                        SmsRecordProvider.CONTENT_URI,
                        null,
                        "otherPart = '+other+' or otherPart = '" + cryptoNumber + "'",
                        null,
                        "callTime"
                );

                return smsLoader;
            }

            @Override
            public void onLoaderReset(Loader<Cursor> loader) {

                messageAdapter.swapCursor(null);
            }

            @Override
            public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

                // swapCursor replaces the adapter's cursor without closing the old one, which the
                // loader still manages.
                messageAdapter.swapCursor(data);
            }
        };

        // Loader id 250 must match the id used in onBackPressed.
        getActivity().getSupportLoaderManager().initLoader(250, null, loaderCallbacks);

        messageList.setDivider(null);
        messageList.setSelected(true);
        messageList.setSelection(messageList.getCount());
        // Keeps the list scrolled to the newest row whenever the loader delivers more data.
        messageList.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL); //设置自动滚动
        messageList.setAdapter(messageAdapter);
    }

    /**
     * Stores the index and updates the label: "0" shows the main-number label, any other value is
     * shown after the sub number prefix, so "2" shows as that prefix followed by 2.
     */
    private void setSubNumber(String number) {

        subNumber = number;

        if (subNumber.equals("0")) {
            subNumberLabel.setText("主号");
        } else {
            subNumberLabel.setText("小号" + subNumber);
        }
    }

    private void bindViews(View view) {
        titleView = view.findViewById(R.id.contactName);
        messageList = view.findViewById(R.id.sms_list);
        subNumberSwitch = view.findViewById(R.id.subNumberSwitch);
        subNumberLabel = view.findViewById(R.id.sub_number_name);
        messageInput = view.findViewById(R.id.message_input);
        sendButton = view.findViewById(R.id.send_button);
        backButton = view.findViewById(R.id.btn_back);

        RelativeLayout inputLayout = view.findViewById(R.id.layout_input);
    }

    // =================================================================================
    // lifecycle
    // =================================================================================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WoAnalytics.getInstance().startPage(getContext(), TAG);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.wxhStatusBarColor1));

        View view = inflater.inflate(R.layout.fragment_sms_chat, container, false);

        if (getArguments() != null) {
            phoneNo = getArguments().getString("phoneno");
            contactName = getArguments().getString("contactname");
            subNumber = getArguments().getString("seqno");
        }

        bindViews(view);

        setupViews();

        return view;
    }

    @Override
    public void onDestroy() {

        WoAnalytics.getInstance().endPage(getContext(), TAG);

        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 2500) {

            if (resultCode == Activity.RESULT_OK) {
                subNumberPicker.dismiss();

                // Position 0 means the main number; for other positions the sub number is the
                // single character at index 2 of the picked menu label.
                int selectedPos = data.getIntExtra("selectItem", -1);
                if (selectedPos == 0) {
                    subNumber = "0";
                } else {
                    // Relies on subNumbers still holding the labels from the picker that produced
                    // this result.
                    subNumber = subNumbers[selectedPos].substring(2, 3);
                }

                setSubNumber(subNumber);
            }
        }
    }

    @Override
    public void onBackPressed() {

        // Uses the same id 250 as initLoader, on the activity's loader manager, so the loader does
        // not outlive this screen's back navigation.
        getActivity().getSupportLoaderManager().destroyLoader(250);

        getFragmentManager().popBackStack();
    }
}
