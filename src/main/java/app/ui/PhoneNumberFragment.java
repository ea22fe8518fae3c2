/*
 * Lets the user fetch candidate numbers, pick one from a two-column grid and order it, then
 * reports the outcome to the target fragment. onCreateView creates the number list, binds the
 * views and starts an unfiltered SerialNumberTask. Each successful result splits a comma-separated
 * string into maps keyed "num", refreshes the adapter and starts a timer that keeps the fetch
 * button disabled for the app's query interval. The order button stores the selected number on the
 * application object, logs an analytics event and runs SelectNumberTask; its callback sends
 * RESULT_OK to the target and pops the back stack. When a task fails, a confirm dialog opens, and
 * its answer returns through onActivityResult.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.calls.NumberListAdapter;
import app.listener.BackListener;
import app.task.SelectNumberTask;
import app.task.SerialNumberTask;
import app.util.DateFormatter;
import app.util.NetworkUtil;
import com.example.punch.clock.WoAnalytics;
import com.zennelia.chinaunicom.wxh.R;
import com.zennelia.chinaunicom.wxh.WxhApplication;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhoneNumberFragment extends Fragment implements BackListener, SerialNumberTask.SerialNumberCallback, SelectNumberTask.SelectNumberCallback {

    /** 统计用页面标签 */
    private static final String TAG = PhoneNumberFragment.class.getSimpleName();

    /**
     * Assigned in onCreateView before bindViews; the timer and the click handlers read the
     * interval, ticket and quota settings from it.
     */
    WxhApplication app;

    /** 计时器，控制重新获取按钮 */
    Handler timerHandler = new Handler(new Handler.Callback() {

        // Wall-clock start of the current wait; message 1 sets it and every message 2 reads it.
        private long lastTickTime;

        @Override
        public boolean handleMessage(Message msg) {
            int intervalSec = app.getQueryInterval();
            // Once the fragment is detached, the chain of delayed messages ends here, because
            // nothing is queued again.
            if(!isAdded()) {
                return false;
            }
            switch(msg.what) {
                // Message 1 starts a wait: it disables and greys the fetch button and queues the
                // first tick one second later.
                case 1:
                    //初始化计时
                    lastTickTime=(new Date()).getTime();
                    getCodeButton.setEnabled(false);
                    getCodeButton.setTextColor(0xff999999);
                    timerText.setText("");
                    timerHandler.sendEmptyMessageDelayed(2, 1000);
                    break;
                case 2:
                    //计时
                    long nowTime = (new Date()).getTime();
                    // Elapsed whole seconds, shown counting up. With an interval of 60, at 30 s
                    // the text shows "30" and the button stays disabled; from 60 s it is enabled
                    // again; ticks continue until 600 s.
                    int sec = (int)((nowTime-lastTickTime)/1000);
                    // After ten minutes the text is cleared and no further tick is queued, which
                    // ends the loop.
                    if(sec >= 600) {
                        timerText.setText("");
                    } else {
                        if(sec >= intervalSec) {
                            timerText.setText(""+sec);
                            getCodeButton.setEnabled(true);
                            getCodeButton.setTextColor(0xff000000);
                            timerHandler.sendEmptyMessageDelayed(2, 1000);
                        } else {
                            timerText.setText(""+sec);
                            timerHandler.sendEmptyMessageDelayed(2, 1000);
                        }
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * Shows used and allowed daily queries after each successful fetch.
     */
    TextView countText;

    TextView timerText;
    EditText phoneEditText;
    TextView getCodeButton;

    /** 后退按钮 */
    ImageView backButton;
    /** 推荐号码表 */
    RecyclerView recyclerView;
    /** 号码适配器 */
    NumberListAdapter numberAdapter;

    /**
     * Each entry holds one candidate under the key "num". Positions match the adapter's selected
     * position, which the order button uses.
     */
    List< Map<String, String> > phoneNumbers;

    /** 订购网络按钮 */
    Button orderButton;

    ConfirmDialogFragment dialog;
    /** 绑定视图和监听器 */
    private void bindViews(View rootView) {
        countText = (TextView)rootView.findViewById(R.id.text_count);
        timerText = (TextView)rootView.findViewById(R.id.text_sec_countdown);
        getCodeButton = (TextView) rootView.findViewById(R.id.text_get_code);

        //后退
        backButton = (ImageView)rootView.findViewById(R.id.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhoneNumberFragment.this.onBackPressed();
            }
        });

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        phoneEditText = (EditText)rootView.findViewById(R.id.editText);

        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Old candidates are dropped before the new request; the list is refilled, and the
                // adapter notified, only in onSerialResult.
                phoneNumbers.clear();
                // The typed text is sent as the filter, along with the ticket held by the
                // application object.
                SerialNumberTask task = new SerialNumberTask(getActivity(), phoneEditText.getText().toString(), app.getTicket());
                task.setCallback(PhoneNumberFragment.this);
                task.execute();
            }
        });

        // Two columns, matching the span count of the grid layout manager below.
        recyclerView.addItemDecoration(new GridSpacingDecoration(2, 10, false));

        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        recyclerView.setLayoutManager(layoutManager);

        // Needs phoneNumbers to exist already, which is why onCreateView allocates the list before
        // calling bindViews.
        numberAdapter = new NumberListAdapter(phoneNumbers, getContext());

        recyclerView.setAdapter(numberAdapter);

        //订购按钮
        orderButton = (Button)rootView.findViewById(R.id.btn_order);
        orderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // -1 means no cell is selected yet; a short toast asks the user to choose one
                // first.
                if(numberAdapter.getSelectedPosition() == -1) {
                    Toast.makeText(getContext(), "请先选择您想订购的号码。", Toast.LENGTH_SHORT).show();
                    return;
                }
                String number = phoneNumbers.get(numberAdapter.getSelectedPosition()).get("num");
                // Saved on the application object before the request, because onNumberSelected
                // passes no number to the target, only RESULT_OK.
                app.setPendingNumber(number);
                Map event = new HashMap<>();
                event.put("requestCode", app.getTicket());
                event.put("selectednum", number);
                event.put("time", DateFormatter.format(new Date(), ""));
                // The event records the ticket, the chosen number and the current time.
                WoAnalytics.getInstance().onEventObject("click", "selectednum", event ,getContext());
                SelectNumberTask task = new SelectNumberTask(getActivity(), app.getTicket(), number);
                task.setCallback(PhoneNumberFragment.this);
                task.execute();
            }
        });
    }


    /** 显示错误弹窗 */
    private void showErrorDialog(int result, Fragment fragment, String message) {
        // Codes -10001 to -10003 use request code 1000, whose positive answer opens network
        // settings. Every other code uses 1100, which only dismisses, and passes null as the third
        // dialog argument.
        switch(result) {
            case -10001:
                //提示开启网络
                dialog = ConfirmDialogFragment.newInstance("", message,"", "");
                // The dialog answers through the given fragment's onActivityResult. The dialog
                // field is kept so that callback can dismiss it.
                dialog.setTargetFragment(fragment, 1000);
                dialog.show(getFragmentManager(), null);
                break;
            case -10002:
                //提示网络不佳，配置网络
                dialog = ConfirmDialogFragment.newInstance("", message,"", "");
                dialog.setTargetFragment(fragment, 1000);
                dialog.show(getFragmentManager(), null);
                break;
            case -10003:
                dialog = ConfirmDialogFragment.newInstance("", message,"", "");
                dialog.setTargetFragment(fragment, 1000);
                dialog.show(getFragmentManager(), null);
                break;
            default:
                //其他错误
                dialog = ConfirmDialogFragment.newInstance("", message, null, "");
                dialog.setTargetFragment(fragment, 1100);
                dialog.show(getFragmentManager(), null);
                break;
        }
    }

    @Override
    public void onSerialResult(int result, int count, String number, String message) {
        // Any nonzero result is an error; the message text is shown to the user unchanged.
        if(result != 0) {
            showErrorDialog(result, this, message);
            return;
        }
        // For example "111,222" becomes {num=111} and {num=222}, appended to the list. An empty
        // string still yields one entry with an empty number, since splitting "" returns one empty
        // part.
        String[] list = number.split(",");
        for(int i=0; i<list.length; i++) {

            Map<String, String> numberItem = new HashMap<String, String>();
            numberItem.put("num", list[i]);
            phoneNumbers.add(numberItem);

        }
        // The filter is whatever the box holds now, which may differ from what was sent if the
        // user kept typing.
        numberAdapter.setFilter(phoneEditText.getText().toString());
        numberAdapter.notifyDataSetChanged();
        // Each successful fetch restarts the wait that disables the fetch button.
        timerHandler.sendEmptyMessage(1);
        // For example, a count of 3 with 10 queries per day shows "3/10".
        countText.setText("" + count + "/" + app.getQueriesPerDay() + "");
    }


    /*生命周期回调 OnCreate */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Page tracking starts here and ends in onDestroy under the same tag.
        WoAnalytics.getInstance().startPage(getContext(), TAG);
    }

    /*生命周期回调 OnCreateView*/
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.phone_number_fragment, container, false);

        app = (WxhApplication)getContext().getApplicationContext();
        phoneNumbers = new ArrayList<>();
        bindViews(rootView);

        // The first fetch runs as soon as the view exists, with a null filter.
        SerialNumberTask task = new SerialNumberTask(getActivity(), null, app.getTicket());
        task.setCallback(this);
        task.execute();

        return  rootView;
    }

    /*生命周期回调 OnDestroy*/
    @Override
    public void onDestroy() {
        WoAnalytics.getInstance().endPage(getContext(), TAG);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // Requires a target fragment, which receives RESULT_CANCELED with an empty intent before
        // the stack pops.
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, intent);
        FragmentManager manager = getFragmentManager();
        manager.popBackStack();
    }

    @Override
    public void onNumberSelected(int result, String data) {
        // On failure, data carries the message to show.
        if(result != 0) {
            showErrorDialog(result, this, data);
            return;
        }
        Intent intent = new Intent();
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
        FragmentManager manager = getFragmentManager();
        manager.popBackStack();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both handled codes dismiss the dialog stored by showErrorDialog; only a positive answer
        // to 1000 also opens network settings.
        switch(requestCode) {
            case 1000:
                //网络设置
                if(resultCode == Activity.RESULT_OK) {
                    NetworkUtil.openNetworkSettings(getActivity());
                }
                dialog.dismiss();
                break;
            case 1100:
                dialog.dismiss();
                break;
            default:
                break;
        }
    }
}
