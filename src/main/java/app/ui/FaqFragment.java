/*
 * Shows a fixed list of question and answer entries in a ListView, with a close button that pops
 * the fragment back stack, and reports page start and end to an analytics singleton. onCreateView
 * inflates the layout, bindViews looks up the button and list, and then setupList builds the
 * entries and attaches the adapter. bindViews must run first, because setupList dereferences both
 * closeButton and faqList. Each entry is a map with the keys "question", "answer" and "gone".
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.calls.QuestionAnswerAdapter;
import app.listener.BackListener;

import com.example.punch.clock.WoAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import com.zennelia.chinaunicom.wxh.R;

public class FaqFragment extends Fragment implements BackListener {

    /**
     * Resolves to "FaqFragment" and serves as the page name for both analytics calls, so startPage
     * and endPage report the same page.
     */
    private static final String TAG = FaqFragment.class.getSimpleName();

    ListView faqList;
    /**
     * Replaced with a new list on every setupList call, so a recreated view starts with exactly
     * the listed entries and no duplicates.
     */
    ArrayList<HashMap<String, Object>> faqItems;
    ImageView closeButton;

    private HashMap<String, Object> createItem(String question, String answer) {
        HashMap<String, Object> item = new HashMap<>();
        item.put("question", question);
        item.put("answer", answer);
        // Every entry starts with "gone" set to Boolean.TRUE, and this class never reads or
        // changes the key again.
        item.put("gone", Boolean.TRUE);
        return item;
    }

    private void setupList() {
        // close button action
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button goes through the same method as the back key, so both ways out
                // pop the back stack identically.
                onBackPressed();
            }
        });

        // populate list items
        faqItems = new ArrayList<>();
        // The list must be assigned before this call, since populateItems adds to faqItems
        // directly and would throw on null.
        populateItems();
        // The from and to arrays are empty, so no map key is bound to a view here;
        // QuestionAnswerAdapter alone decides how each entry is shown.
        QuestionAnswerAdapter adapter = new QuestionAnswerAdapter(
                getContext(),
                faqItems,
                R.layout.question_answer_entry_item,
                new String[]{},
                new int[]{});
        faqList.setAdapter(adapter);
    }

    /**
     * Fills the FAQ list with its question and answer entries.
     */
    private void populateItems() {
        // Entries appear in the order they are added, and the number prefixes are part of the
        // question text, so inserting an entry in the middle means renumbering the later questions
        // by hand.
        faqItems.add(createItem(
                "1.什么是沃小号业务？",
                "答：“沃小号”业务通过在客户现有手机号码基础上不换机、不换卡却能增加多个（最多4个）小号，满足客户使用不同号码与不同人群进行语音通信、短信交流的需求；同时又不需要携带多部手机。客户可以实时/定时设置某个小号的开/关机状态，达到沟通圈分离、隐私保护以及免打扰的目的。"));
        faqItems.add(createItem(
                "2.关于实名登记",
                "答：为落实工信部实名关于手机实名制管理要求，需要对小号进行实名登记，主号与小号的实名身份登记信息必须一致，暂时只能支持身份证实名校验。"));
        faqItems.add(createItem(
                "3.小号有什么功能？",
                "答：小号仅支持收发点对点短信、拨打/接听国内电话，不开通数据功能及增值业务。小号不支持可视电话，不支持数据流量业务、WLAN业务、以及其他数据业务。"
        ));
        faqItems.add(createItem(
                "4.小号关机后，我是否还能接听小号来电？",
                "答：不能。小号关机后，对方拨打您的小号会提示关机，您不会接到小号的电话。不能使用小号拨打电话或发送短信。"
        ));
        faqItems.add(createItem(
                "5.小号需要充值么？",
                "答：小号无需充值。小号对应的通信费由主号支付，共享主号套餐，不需要充值。"
        ));
        faqItems.add(createItem(
                "6.一个主号最多能添加几个小号？",
                "答：最多可以办理4个。根据国家相关规则，一个用户同时最多拥有5个手机号码，因此若您已经办理了多个中国联通号码，就会影响办理小号个数。例如：已经办理了3个中国联通手机号码，则最多只能办理2个小号。"));
        faqItems.add(createItem(
                "7.通过客户端可以选择小号吗？",
                "答：客户申请小号时，系统将根据用户申请小号个数随机生成相应小号。"));
        faqItems.add(createItem(
                "8.沃小号业务如何收费？",
                "答： \n" +
                        "\uf075\t月功能费：10元/月/号码，立即扣费\n" +
                        "\uf075\t小号通信费：沃小号使用期间产生的所有通信费用由主号根据主号现行资费标准支付，小号不计费，也无需充值缴费。\n"
        ));
        faqItems.add(createItem(
                "9.沃小号主号关机后，若有人拨打我的小号会怎样？",
                "答：主号关机后，对方拨打您的小号时会提示已关机。"
        ));
        faqItems.add(createItem(
                "10.主号无条件呼叫转移后，若有人拨打我的小号会怎样？",
                "答：主号设置无条件呼叫转移至B后（B可以是外网号码），若有人拨打您的小号时会将此次通话转移至B手机号上。"
        ));
        faqItems.add(createItem(
                "11.哪些手机可以下载沃小号客户端？",
                "答：沃小号手机客户端目前主要覆盖的系统有：Android、iPhone两大智能机操作系统。"
        ));
        faqItems.add(createItem(
                "12.客户如何下载沃小号客户端？",
                "答：\n" +
                        "1）通过应用商店下载Android版\n" +
                        "2）App Store搜索“沃小号”下载iPhone版 \n"
        ));
        faqItems.add(createItem(
                "13.客户如何使用小号打电话？",
                "答：\n" +
                        "1）通过沃小号手机客户端拨打\n" +
                        "    2）可通过手机直接拨打11645+小号顺序号+被叫号码\n"
        ));
        faqItems.add(createItem(
                "14.客户如何使用沃小号发短信？",
                "答：需通过沃小号手机客户端发短信"
        ));
        faqItems.add(createItem(
                "15.小号是否支持发送短信至外网？",
                "答：支持。"
        ));
        faqItems.add(createItem(
                "16.小号能否像主号一样查询清单？",
                "答：不能。小号使用过程中，小号本身不产生话单，相应通信费用将在主号清单中呈现。"
        ));
        faqItems.add(createItem(
                "17.小号什么情况会接收到来电提醒？",
                "答：如果主号开通了来电提醒功能，则会收到来电提醒平台下发的小号未接来电的提醒。\n" +
                        "如果小号的状态是虚拟关机状态，则无论主号是什么状态，都没来电提醒。\n"
        ));
        faqItems.add(createItem(
                "18.小号是否支持国际电话拨打？是否支持国际漫游？",
                "答：小号不支持国际电话拨打及国际漫游。\n" +
                        "    小号A1无营帐话单，在主号A营帐有展现\n"
        ));
    }

    private void bindViews(View view) {
        // Both ids must exist in frag_common_qa; if one is missing, findViewById returns null and
        // setupList fails with a NullPointerException.
        closeButton = (ImageView) view.findViewById(R.id.faq_close_button);
        faqList = (ListView) view.findViewById(R.id.faq_list);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WoAnalytics.getInstance().startPage(getContext(), TAG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View result = inflater.inflate(R.layout.frag_common_qa, container, false);
        bindViews(result);
        setupList();
        return result;
    }

    @Override
    public void onDestroy() {
        // This uses the same TAG as startPage in onCreate, so the two calls pair up. endPage is called
        // before the superclass call.
        WoAnalytics.getInstance().endPage(getContext(), TAG);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // popBackStack is asynchronous and removes only the top back-stack entry; if this fragment
        // was not added with addToBackStack, nothing is popped.
        getFragmentManager().popBackStack();
    }
}
