/*
 * Lets a logged-in user choose one of three product packages and then go on to pick a number.
 * onCreateView sets the application, wires the views in initViews, and then calls selectPackage(4)
 * to preselect the first option. Confirming stores the chosen package on the application and
 * pushes PhoneNumberFragment with request code 2000. When that screen returns RESULT_OK, this one
 * forwards RESULT_OK to its own target and pops itself, so both screens close. Back instead
 * forwards RESULT_CANCELED.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.example.punch.clock.WoAnalytics;
import com.zennelia.chinaunicom.wxh.R;
import com.zennelia.chinaunicom.wxh.WxhApplication;

import app.model.ProductPackage;
import app.listener.BackListener;
import t0.NumberPackage;

/**
 * Expects a target fragment to have been set by whoever opens it, since back and a completed pick
 * both call getTargetFragment().onActivityResult.
 */
public class SelectNumberFragment extends Fragment implements BackListener {
    private final static String TAG = SelectNumberFragment.class.getSimpleName();


    WxhApplication application;
    ImageView backButton;
    TextView phoneNumberText;
    TextView numberCountText;
    TextView tipsText;
    Button confirmButton;

    ImageView monthOption;
    ImageView quarterOption;
    ImageView yearOption;

    PhoneNumberFragment selectNumFragment;
    /**
     * Assigned only by selectPackage. onCreateView calls it with 4 before any click is possible,
     * so confirm never runs before the first assignment.
     */
    ProductPackage selectedPackage;

    /**
     * Requires the application field to be set already, which onCreateView does just before
     * calling this. The count line shows a fixed text for zero sub numbers. For three it is built
     * as "已有" + 3 + "个小号".
     */
    private void initViews(View rootView) {
        backButton = (ImageView) rootView.findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        phoneNumberText = (TextView) rootView.findViewById(R.id.phone_number);
        phoneNumberText.setText(application.getMainNumber());
        numberCountText = (TextView) rootView.findViewById(R.id.n_minor_numbers);
        if (application.getSubNumbers().size() == 0) {
            numberCountText.setText("暂无小号");
        } else {
            numberCountText.setText("已有" + application.getSubNumbers().size() + "个小号");
        }
        tipsText = (TextView) rootView.findViewById(R.id.tips);
        tipsText.setText("" +
                "1、根据工信部一证五户要求，同一用户(以身份证件为准)可申请1个或多个（最多4个）小号；\n" +
                "2、月包产品5折优惠，按自然月计费，订购立即生效；\n" +
                "3、季包产品一次性扣费，订购立即生效，每三个自然月为一个付费周期，到期优惠活动自动顺延；\n" +
                "4、年包产品一次性扣费，订购立即生效，到期优惠活动自动顺延；\n" +
                "5、用户订购小号产生的费用，由主号话费支付，无需单独为小号充值；\n" +
                "6、每个小号可选择不同的沃小号产品；小号产生的语音、短信费用按照主号资费标准，由主号支付，可共享主号语音、短信套餐；\n" +
                "7、小号不可办理增值业务；\n" +
                "8、小号不可开通移动数据；\n" +
                "9、小号不可开通国际漫游服务；\n" +
                "10、小号不可呼叫国际号码；\n" +
                "11、主号、小号必须在同一手机上方可正常使用，小号不可单独使用；\n" +
                "12、每个小号每日最多可拨打电话100次/日，可发送短信100条/日，若超出限制，短信及语音功能将无法正常使用；\n" +
                "13、小号不支持向平台号码（包含但不限于1、9字开头的短号码）发送短信；\n" +
                "14、小号可以接收“106”开头的短号码发送的短信和正常的点对点短信，除此之外，不支持接收其他平台号码（包含但不限于9字开头的短号码）发送的短信；\n" +
                "15、小号不允许拨打/接听特服号码，如不能拨打/接听10010、10086、110、400、9****等电话；\n" +
                "16、小号将依附订购的主号存在，如主号欠费停机，则小号也停机；\n" +
                "17、业务订购立即生效，按照选定的资费套餐执行扣费，退订业务立即失效，费用不予退还；\n" +
                "18、自最新订购日期起计算，同一用户（以身份证件为准）一个自然月内仅可办理2次小号申请业务；过往180天内（含订购日）仅可办理4次小号申请业务。超出次数限制，则无法再次办理；\n" +
                "19、成功订购，即表示用户本人已知晓违规使用电话卡的法律风险并承诺依法合规使用。\n" +
                "");

        monthOption = (ImageView) rootView.findViewById(R.id.option_1);
        quarterOption = (ImageView) rootView.findViewById(R.id.option_2);
        yearOption = (ImageView) rootView.findViewById(R.id.option_3);
        // The three options pass codes 4, 8 and 9 to selectPackage in left, middle and right
        // order.
        monthOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPackage(4);
            }
        });
        quarterOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPackage(8);
            }
        });
        yearOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPackage(9);
            }
        });

        confirmButton = (Button) rootView.findViewById(R.id.button);
        // A new PhoneNumberFragment is created on each tap, and request code 2000 ties its result
        // back to onActivityResult. The push hides the current main_content fragment and goes on
        // the back stack, so popping returns here.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                application.setSelectedPackage(selectedPackage);
                selectNumFragment = new PhoneNumberFragment();
                selectNumFragment.setTargetFragment(SelectNumberFragment.this, 2000);
                if (!selectNumFragment.isAdded()) {
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .hide(getActivity().getSupportFragmentManager().findFragmentById(R.id.main_content))
                            .add(R.id.main_content, selectNumFragment, "selectNumFragment")
                            .addToBackStack(null)
                            .commit();
                } else {
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .hide(getActivity().getSupportFragmentManager().findFragmentById(R.id.main_content))
                            .show(selectNumFragment)
                            .addToBackStack(null)
                            .commit();
                }
            }
        });
    }

    /**
     * Turns the int into the matching string code for NumberPackage.fromCode, then sets all three
     * images so that only the chosen option uses its _selected drawable. An int other than 4, 8 or
     * 9 changes nothing.
     */
    private void selectPackage(int product) {
        switch (product) {
            case 4: {
                selectedPackage = NumberPackage.fromCode("4");
                monthOption.setImageResource(R.drawable.option_left_selected);
                quarterOption.setImageResource(R.drawable.option_middle);
                yearOption.setImageResource(R.drawable.option_right);
                break;
            }
            case 8: {
                selectedPackage = NumberPackage.fromCode("8");
                monthOption.setImageResource(R.drawable.option_left);
                quarterOption.setImageResource(R.drawable.option_middle_selected);
                yearOption.setImageResource(R.drawable.option_right);
                break;
            }
            case 9: {
                selectedPackage = NumberPackage.fromCode("9");
                monthOption.setImageResource(R.drawable.option_left);
                quarterOption.setImageResource(R.drawable.option_middle);
                yearOption.setImageResource(R.drawable.option_right_selected);
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WoAnalytics.getInstance().startPage(getContext(), TAG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_select_number, container, false);
        // Must come before initViews, which reads the main number and sub numbers from the
        // application.
        application = (WxhApplication) getContext().getApplicationContext();
        initViews(rootView);
        // Runs after initViews because it sets images on the option views that initViews looks up.
        selectPackage(4);

        return rootView;
    }


    @Override
    public void onDestroy() {
        WoAnalytics.getInstance().endPage(getContext(), TAG);
        super.onDestroy();
    }

    /**
     * Reports RESULT_CANCELED with an empty intent, so the target can tell backing out apart from
     * a completed pick.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, intent);
        getFragmentManager().popBackStack();
    }

    /**
     * Only a RESULT_OK for request 2000 is handled. A finished number pick closes this screen too
     * and passes RESULT_OK upward. A cancelled pick leaves this screen showing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2000) {
            if (resultCode == Activity.RESULT_OK) {
                Intent intent = new Intent();
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                getFragmentManager().popBackStack();
            }
        }
    }
}
