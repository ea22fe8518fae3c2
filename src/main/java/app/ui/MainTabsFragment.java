/*
 * Bottom bar of four tabs whose clicks are forwarded, as the clicked view's id, to a
 * TabClickListener, and whose icon and label color are switched by updateTab. onCreateView
 * inflates the layout, and initViews looks up each tab container, icon and label, registers this
 * fragment as the click handler of all four containers and sets the me tab to status 0. The
 * listener must be set through setListener before a tab is clicked, and updateTab can only run
 * after onCreateView has filled the view fields.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import com.zennelia.chinaunicom.wxh.R;

public class MainTabsFragment extends Fragment implements View.OnClickListener {

    /**
     * Receives the resource id of the clicked container, which is R.id.callTab, smsTab, contactTab
     * or meTab.
     */
    public interface TabClickListener {
        void onTabClick(int id);
    }

    private RelativeLayout callTab;
    private RelativeLayout smsTab;
    private RelativeLayout contactTab;
    private RelativeLayout meTab;

    private ImageView callIcon;
    private ImageView smsIcon;
    private ImageView contactIcon;
    private ImageView meIcon;

    private TextView callLabel;
    private TextView smsLabel;
    private TextView contactLabel;
    private TextView meLabel;

    private TabClickListener listener;

    private void initViews(View view) {
        callTab = (RelativeLayout) view.findViewById(R.id.callTab);
        smsTab = (RelativeLayout) view.findViewById(R.id.smsTab);
        contactTab = (RelativeLayout) view.findViewById(R.id.contactTab);
        meTab = (RelativeLayout) view.findViewById(R.id.meTab);

        callTab.setOnClickListener(this);
        smsTab.setOnClickListener(this);
        contactTab.setOnClickListener(this);
        meTab.setOnClickListener(this);

        callIcon = (ImageView) view.findViewById(R.id.iv_call_icon);
        smsIcon = (ImageView) view.findViewById(R.id.iv_sms_icon);
        contactIcon = (ImageView) view.findViewById(R.id.iv_contact_icon);
        meIcon = (ImageView) view.findViewById(R.id.iv_me_icon);

        callLabel = (TextView) view.findViewById(R.id.tv_call);
        smsLabel = (TextView) view.findViewById(R.id.tv_sms);
        contactLabel = (TextView) view.findViewById(R.id.tv_contact);
        meLabel = (TextView) view.findViewById(R.id.tv_me);

        // Only the me tab is given a state here; the other three keep whatever icon and color the
        // layout defines.
        updateTab("meFragment", 0);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_tabs, container, false);
        initViews(view);
        return view;
    }

    public void setListener(TabClickListener listener) {
        this.listener = listener;
    }

    /**
     * selectTab picks a tab by the name callFragment, smsFragment, contactFragment or meFragment;
     * any other name changes nothing, and a null name throws. Status 0 sets the tab's non-gray
     * drawable and a gray3 label, status 1 its gray drawable and a gray2 label, and other values
     * are ignored except on the call tab. For example, updateTab("smsFragment", 1) shows city_gray
     * with a gray2 label.
     */
    public void updateTab(String selectTab, final int status) {
        if (selectTab.equals("callFragment")) {
            if (status == 0) {
                callIcon.setImageResource(R.drawable.contact);
                callLabel.setTextColor(getResources().getColor(R.color.gray3));
            } else if (status == 1) {
                callIcon.setImageResource(R.drawable.contact_gray);
                callLabel.setTextColor(getResources().getColor(R.color.gray2));

            } else if (status ==2) {
                callIcon.setImageResource(R.mipmap.me);
                callLabel.setTextColor(getResources().getColor(R.color.gray3));

            } else if (status ==3) {
                callLabel.setTextColor(getResources().getColor(R.color.gray2));
            }


        }
        else if (selectTab.equals("smsFragment")) {
            if (status == 0) {
                smsIcon.setImageResource(R.drawable.city);
                smsLabel.setTextColor(getResources().getColor(R.color.gray3));
            } else if (status == 1) {
                smsIcon.setImageResource(R.drawable.city_gray);
                smsLabel.setTextColor(getResources().getColor(R.color.gray2));
            }
        }
        else if (selectTab.equals("contactFragment")) {
            if (status == 0) {
                contactIcon.setImageResource(R.drawable.sms);
                contactLabel.setTextColor(getResources().getColor(R.color.gray3));
            } else if (status == 1) {
                contactIcon.setImageResource(R.drawable.sms_gray);
                contactLabel.setTextColor(getResources().getColor(R.color.gray2));
            }

        }
        else if (selectTab.equals("meFragment")) {
            if (status == 0) {
                meIcon.setImageResource(R.drawable.me);
                meLabel.setTextColor(getResources().getColor(R.color.gray3));
            } else if (status == 1) {
                meIcon.setImageResource(R.drawable.me_gray);
                meLabel.setTextColor(getResources().getColor(R.color.gray2));
            }
        }
    }

    @Override
    public void onClick(View view) {
        // listener is not null-checked, so a click before setListener throws a
        // NullPointerException.
        listener.onTabClick(view.getId());
    }

}
