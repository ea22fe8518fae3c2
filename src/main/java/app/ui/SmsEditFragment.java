/*
 * Composes an SMS with a tag list of recipients and a choice of main or sub number, then sends it
 * through SmsSender and pops the back stack. Recipients come from two sources that share
 * pendingPersons: typed numbers with id -1, and contacts returned by ContactPickerFragment.
 * Contact picks are also tracked in selectedPersons. The contact picker and the two
 * ItemPickerDialog menus are started as target fragments, and their results return to
 * onActivityResult, keyed by request codes 1100, 1200 and 1300. currentSim holds the chosen line:
 * "-1" means not chosen yet, "0" means the main number, and "1" to "4" are sub-number indexes.
 */
package app.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.example.punch.clock.WoAnalytics;
import com.zennelia.chinaunicom.wxh.R;
import com.zennelia.chinaunicom.wxh.WxhApplication;
import com.zennelia.chinaunicom.wxh.bo.Person;
import com.zennelia.flowlayot.view.flowlayout.FlowLayout;
import com.zennelia.flowlayot.view.flowlayout.TagAdapter;
import com.zennelia.flowlayot.view.flowlayout.TagFlowLayout;

import androidx.core.content.ContextCompat;
import app.listener.BackListener;
import app.util.SmsSender;

import java.util.ArrayList;

public class SmsEditFragment extends Fragment implements BackListener {
    EditText contentEdit;
    EditText recipientEdit;
    ImageView contactButton;
    ImageView addButton;
    TextView simLabel;
    /**
     * Labels of the most recently shown SIM menu, which onActivityResult reads to turn a picked
     * position back into a SIM id.
     */
    private String[] simNames;

    private TagFlowLayout tagLayout;
    private TagAdapter<Person> tagAdapter;

    /**
     * Every recipient shown as a tag, and the list that is sent; the tag adapter is built on this
     * same list, so changes show after notifyDataChanged.
     */
    ArrayList<Person> pendingPersons;
    /**
     * Only the contacts picked through ContactPickerFragment; it is passed back into the picker so
     * it can start from the current picks.
     */
    ArrayList<Person> selectedPersons;
    WxhApplication app;

    ContactPickerFragment contactPicker;
    ItemPickerDialog simPicker;
    String currentSim;

    private static final String pageName = SmsEditFragment.class.getSimpleName();

    private void initViews(View v) {
        // Needs the fragment to be attached, because it casts the activity's Application to read
        // the sub-number list.
        app = (WxhApplication) getActivity().getApplication();
        pendingPersons = new ArrayList<>();
        selectedPersons = new ArrayList<>();
        contentEdit = v.findViewById(R.id.etSmsContent);
        recipientEdit = v.findViewById(R.id.etRecipient);
        recipientEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Leaving the recipient field commits any typed text as a tag, as if the add
                // button had been pressed.
                if (!hasFocus) {
                    addButton.performClick();
                }
            }
        });
        final LayoutInflater inflater = LayoutInflater.from(getActivity());

        tagLayout = v.findViewById(R.id.tfRecipient);
        tagAdapter = new TagAdapter<Person>(pendingPersons) {
            @Override
            public View getView(FlowLayout parent, int position, Person s) {
                TextView tv = (TextView) inflater.inflate(R.layout.view_person_flag,
                        tagLayout, false);
                tv.setText(s.getName());
                return tv;
            }
        };
        tagLayout.setAdapter(tagAdapter);
        tagLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // A tapped tag is removed from pendingPersons, and if it came from contacts (id is
                // not -1) it is also removed from selectedPersons, so the next picker launch no
                // longer includes it.
                Person p = pendingPersons.get(position);
                pendingPersons.remove(p);
                if (p.getId() != -1) {
                    selectedPersons.remove(p);
                }
                tagAdapter.notifyDataChanged();
                return true;
            }
        });

        addButton = v.findViewById(R.id.btnAddRecipient);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank input is ignored. Otherwise the typed text becomes both phone and name of
                // a new id -1 person, and the field is cleared so the same text is not added
                // twice.
                if (!recipientEdit.getText().toString().isEmpty()) {

                    // 手动输入的收件人，id 为 -1
                    Person newPerson = new Person();
                    newPerson.setId(-1) ;
                    newPerson.setPhone(recipientEdit.getText().toString()) ;
                    newPerson.setName(recipientEdit.getText().toString()) ;
                    recipientEdit.setText("");
                    pendingPersons.add(newPerson);
                    tagAdapter.notifyDataChanged();
                }
            }
        });

        contactButton = v.findViewById(R.id.btnContacts);
        contactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without READ_CONTACTS the picker is never opened and only a toast is shown.
                if (ContextCompat.checkSelfPermission(
                        getContext(),
                        Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_DENIED) {

                    Toast.makeText(getContext(), "您没有赋予读取通讯录，无法从通讯录选择收件人。", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The picker instance is reused across clicks, so its arguments are reset each
                // time to the current selectedPersons.
                if (contactPicker == null) {
                    contactPicker = new ContactPickerFragment();
                }

                Bundle args = new Bundle();
                args.putParcelableArrayList("persons", selectedPersons);
                contactPicker.setArguments(args);
                contactPicker.setTargetFragment(SmsEditFragment.this, 1100);
                // The first launch adds the picker to main_content, and later launches only show
                // it again. Both put the transaction on the back stack, so Back brings this
                // fragment back.
                if (contactPicker.isAdded() == false) {
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .hide(SmsEditFragment.this)
                            .add(R.id.main_content, contactPicker, "selectContactFragment").addToBackStack(null).commit();
                } else {
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .hide(SmsEditFragment.this)
                            .show(contactPicker).addToBackStack(null).commit();
                }
            }
        });

        ImageView simButton = v.findViewById(R.id.btnSim);
        simLabel = v.findViewById(R.id.tvSim);
        // A new view always starts with no line chosen: "-1" with the label "待选".
        currentSim = "-1";
        simLabel.setText("待选");
        simButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any half-typed recipient is committed before the menu opens, so it is not lost.
                if (!recipientEdit.getText().toString().isEmpty()) {
                    addButton.performClick();
                }

                if (app.getSubNumbers().size() > 0) {
                    // This menu comes from buildMenuWithDeferred, and its result (code 1200) only
                    // changes currentSim. onActivityResult expects the main number first and the
                    // "待选" entry last.
                    simNames = app.buildMenuWithDeferred();
                    simPicker = ItemPickerDialog.newInstance(simNames);
                    simPicker.setTargetFragment(SmsEditFragment.this, 1200);
                    simPicker.show(getFragmentManager(), null);
                } else {
                    Toast.makeText(getActivity(), "您当前无法切换小号", Toast.LENGTH_SHORT).show();
                }
            }
        });

        ImageView btnBack = v.findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ImageView btnSend = v.findViewById(R.id.btnSend);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without SEND_SMS a blocking dialog is shown and nothing is sent.
                if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
                    new AlertDialog.Builder(getContext()).setCancelable(false)
                            .setMessage("权限申请：\n由于缺少部分权限，无法正常使用发送短信功能。")
                            .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                    return;
                }

                if (!recipientEdit.getText().toString().isEmpty()) {
                    addButton.performClick();
                }

                // A chosen sub number may have been removed since it was picked. If the app no
                // longer has a number at that index, the choice falls back to "-1", so the branch
                // below asks again.
                if (currentSim.equals("1") ||
                        currentSim.equals("2") ||
                        currentSim.equals("3") ||
                        currentSim.equals("4")) {
                    if (app.getNumberByIndex(currentSim) == null) {
                        Toast.makeText(getContext(),
                                "小号" + currentSim + "已经不存在，请重新选择",
                                Toast.LENGTH_SHORT).show();
                        currentSim = "-1";
                    }
                }

                // With no line chosen and sub numbers available, a second menu (code 1300) is
                // shown, and its result sends the message directly. With no sub numbers, the main
                // line "0" is used at once.
                if (currentSim.equals("-1")) {
                    if (app.getSubNumbers().size() > 0) {
                        simNames = app.buildMenuItems();
                        simPicker = ItemPickerDialog.newInstance(simNames);
                        simPicker.setTargetFragment(SmsEditFragment.this, 1300);
                        simPicker.show(getFragmentManager(), null);
                    } else if (pendingPersons.size() > 0
                            && !TextUtils.isEmpty(contentEdit.getText())) {
                        SmsSender.sendSms(
                                getActivity(),
                                "0",
                                pendingPersons,
                                contentEdit.getText().toString());
                        contentEdit.setText("");
                        getFragmentManager().popBackStack();
                    }
                } else {
                    if (pendingPersons.size() > 0
                            && !TextUtils.isEmpty(contentEdit.getText())) {
                        SmsSender.sendSms(
                                getActivity(),
                                currentSim,
                                pendingPersons,
                                contentEdit.getText().toString());
                        contentEdit.setText("");
                        getFragmentManager().popBackStack();
                    }
                }
            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts the analytics page for pageName; onDestroy ends it.
        WoAnalytics.getInstance().startPage(getContext(), pageName);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.statusbar));
        View v = inflater.inflate(R.layout.fragment_sms_edit, container, false);
        initViews(v);

        return v;
    }


    @Override
    public void onDestroy() {
        WoAnalytics.getInstance().endPage(getContext(), pageName);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        getFragmentManager().popBackStack();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1100) {
            if (resultCode == Activity.RESULT_OK) {
                selectedPersons = data.getParcelableArrayListExtra("selectContact");
                // 去掉通讯录中选出的收件人，只保留手动输入的
                for (int i = pendingPersons.size() - 1; i >= 0; i--) {
                    if (pendingPersons.get(i).getId() != -1) {
                        pendingPersons.remove(i);
                    }
                }

                for (Person person : selectedPersons) {
                    String.valueOf(person.getName() + person.getPhone() + person.getId());
                    pendingPersons.add(person);
                }

                tagAdapter.notifyDataChanged();
            }
        } else if (requestCode == 1200) {
            if (resultCode == Activity.RESULT_OK) {
                simPicker.dismiss();
                int which = data.getIntExtra("selectItem", -1);
                // 最后一项为“待选”，第一项为主号
                if (which == simNames.length - 1) {
                    currentSim = "-1";
                    simLabel.setText("待选");
                } else if (which == 0) {
                    currentSim = "0";
                    simLabel.setText("主号");
                } else {
                    currentSim = simNames[which].substring(2, 3);
                    simLabel.setText("小号" + currentSim);
                }
            }
        } else if (requestCode == 1300) {
            if (resultCode == Activity.RESULT_OK) {
                simPicker.dismiss();
                int which = data.getIntExtra("selectItem", -1);

                String simId = "0";
                // This menu has no deferred entry, so position 0 means the main number and any
                // other position reads the sub-number digit at index 2 of its label.
                if (which != 0) {
                    simId = simNames[which].substring(2, 3);
                }
                if (pendingPersons.size() > 0
                        && !TextUtils.isEmpty(contentEdit.getText())) {
                    SmsSender.sendSms(
                            getActivity(),
                            simId,
                            pendingPersons,
                            contentEdit.getText().toString());
                    contentEdit.setText("");
                    getFragmentManager().popBackStack();
                }
            }
        }
    }

}
