/*
 * Shows one contact's phone numbers and the call records tied to them, and starts a call or an SMS
 * chat from a chosen number. onCreateView reads contactId and contactName from the arguments, then
 * bindViews and setupContent fill the header, build the number list and a SQL filter over the
 * records' otherPart column, and start loader 600, whose cursor feeds the record list. When the
 * application has sub numbers, a tap opens an ItemPickerDialog targeted at this fragment, and
 * onActivityResult gets the choice back under request code 2000 to dial or 2050 to open the chat.
 * The fields selectedNumber and choices carry state from the tap to that result.
 */
package app.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.example.punch.clock.WoAnalytics;
import com.zennelia.chinaunicom.wxh.R;
import com.zennelia.chinaunicom.wxh.WxhApplication;
import com.zennelia.chinaunicom.wxh.provider.CallRecordProvider;

import app.calls.CallRecordAdapter;
import app.calls.PhoneNumberAdapter;
import androidx.core.content.ContextCompat;
import app.listener.BackListener;
import app.util.BitmapUtil;
import app.util.CryptoUtil;
import app.util.SmsSender;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class ContactDetailFragment extends Fragment implements BackListener, PhoneNumberAdapter.OnPhoneClickListener {
    private static final String TAG = ContactDetailFragment.class.getSimpleName();
    WxhApplication app;
    TextView nameView;
    TextView initialView;
    ImageView avatar;
    ListView numberList;
    ListView callRecordList;
    ImageView callButton;
    /**
     * SQL selection over the record provider's otherPart column, built in setupContent and read
     * later by the loader's onCreateLoader.
     */
    String phoneFilter;
    ArrayList<HashMap<String, String>> numbers;
    /**
     * A value of -1 means contactName holds a phone number rather than a name, and no
     * contacts-provider lookup is made.
     */
    int contactId;
    String contactName;
    PhoneNumberAdapter numberAdapter;
    CallRecordAdapter recordAdapter;
    private CursorLoader recordLoader;

    /**
     * The picker dialog, its items and the tapped number are set when the picker opens and read
     * back in onActivityResult, so they must stay untouched until the result arrives.
     */
    ItemPickerDialog selectDialog;
    String[] choices;
    private String selectedNumber;
    /**
     * Reused across taps; only its arguments are replaced each time.
     */
    SmsChatFragment smsFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WoAnalytics.getInstance().startPage(getContext(), TAG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.mc_bg));
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_contact_detail, container, false);
        // DialerFragment.onContactClick supplies both keys.
        if (getArguments() != null) {
            contactId = getArguments().getInt("contactId");
            contactName = getArguments().getString("contactName");
        }
        bindViews(view);
        setupContent();
        return view;
    }

    @Override
    public void onDestroy() {
        WoAnalytics.getInstance().endPage(getContext(), TAG);
        super.onDestroy();
    }

    /**
     * Popping the back stack reverses the transaction that swapped this fragment into
     * main_content.
     */
    @Override
    public void onBackPressed() {
        getActivity().getSupportLoaderManager().destroyLoader(600);
        getFragmentManager().popBackStack();
    }

    /**
     * Called by PhoneNumberAdapter with the number as displayed, not normalized as in the list's
     * item-click path. With sub numbers the chat is opened later from onActivityResult under code
     * 2050; without them it opens at once with seqno "0".
     */
    @Override
    public void onPhoneClick(String number) {

        selectedNumber = number;

        if (app.getSubNumbers().size() > 0) {
            choices = app.buildMenuItems();
            selectDialog = ItemPickerDialog.newInstance(choices);
            selectDialog.setTargetFragment(this, 2050);
            selectDialog.show(getFragmentManager(), null);
        } else {
            if (smsFragment == null) {
                smsFragment = new SmsChatFragment();
            }
            Bundle bundle = new Bundle();
            bundle.putString("phoneno", selectedNumber);
            bundle.putString("contactname", contactName);
            bundle.putString("seqno", "0");
            smsFragment.setArguments(bundle);
            // Whatever occupies main_content is removed first; the chat fragment is added on first
            // use and only shown afterwards, and the back-stack entry lets Back undo the swap.
            if (!smsFragment.isAdded()) {
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .remove(getActivity().getSupportFragmentManager()
                                .findFragmentById(R.id.main_content))
                        .add(R.id.main_content, smsFragment, "smsDetailFragment")
                        .addToBackStack(null)
                        .commit();
            } else {
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .remove(getActivity().getSupportFragmentManager()
                                .findFragmentById(R.id.main_content))
                        .show(smsFragment)
                        .addToBackStack(null)
                        .commit();
            }
        }
    }

    /**
     * Both request codes read "selectItem" the same way: index 0 keeps seqNo "0", any other index
     * takes the third character of that menu item, so an item whose third character is '2' yields
     * "2". Results other than RESULT_OK leave the dialog open.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String seqNo = "0";
        if (requestCode == 2000) {
            if (resultCode == Activity.RESULT_OK) {
                selectDialog.dismiss();
                int index = data.getIntExtra("selectItem", -1);
                if (index != 0) {
                    seqNo = choices[index].substring(2, 3);
                }
                // Without CALL_PHONE granted, a non-cancelable dialog is shown whose only button
                // just closes it; no permission request is made here.
                int perm = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE);
                if (perm != PackageManager.PERMISSION_GRANTED) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                            .setCancelable(false)
                            .setMessage("权限缺少：\n由于缺少部分权限，无法正常使用呼叫功能。")
                            .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder.show();
                } else {
                    SmsSender.dial(getActivity(), seqNo, selectedNumber);
                }
            }
        } else if (requestCode == 2050) {
            if (resultCode == Activity.RESULT_OK) {//OK
                selectDialog.dismiss();

                int index = data.getIntExtra("selectItem", -1);
                if (index != 0) {
                    seqNo = choices[index].substring(2, 3);
                }
                if (smsFragment == null) {
                    smsFragment = new SmsChatFragment();
                }
                Bundle bundle = new Bundle();
                bundle.putString("phoneno", selectedNumber);
                bundle.putString("contactname", contactName);
                bundle.putString("seqno", seqNo);
                smsFragment.setArguments(bundle);
                // Same add-or-show swap as in onPhoneClick.
                if (!smsFragment.isAdded()) {
                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .remove(getActivity().getSupportFragmentManager()
                                    .findFragmentById(R.id.main_content))
                            .add(R.id.main_content, smsFragment, "smsDetailFragment")
                            .addToBackStack(null)
                            .commit();
                } else {
                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .remove(getActivity().getSupportFragmentManager()
                                    .findFragmentById(R.id.main_content))
                            .show(smsFragment)
                            .addToBackStack(null)
                            .commit();
                }
            }
        }
    }

    private void bindViews(View view) {
        // The application object supplies the sub numbers, menu items and the IV used for
        // encryption.
        app = (WxhApplication) getActivity().getApplication();

        nameView = view.findViewById(R.id.text_contact_name);
        initialView = view.findViewById(R.id.text_initial);
        avatar = view.findViewById(R.id.avatar);
        numberList = view.findViewById(R.id.lst_numbers);
        callRecordList = view.findViewById(R.id.call_records);
        callButton = view.findViewById(R.id.img_call);
    }

    private void setupContent(){
        numbers = new ArrayList<>();
        phoneFilter = new String();
        nameView.setText(contactName);
        // The initial view shows the last character of the name, e.g. "abc" gives "c".
        initialView.setText(contactName.substring(contactName.length()-1));

        // When contacts can't be read, the unknown-contact path is forced, so contactName is used
        // as the number.
        if(ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_DENIED){
            contactId = -1;
        }
        // One list entry; the filter matches otherPart equal to the plain value or its encryption
        // with the application's IV, both quoted by sqlEscapeString.
        if(contactId == -1){
            //unknown contact name
            HashMap<String, String> contactMap = new HashMap<>();
            contactMap.put("phoneno", contactName);
            String encryptNo = CryptoUtil.encrypt(contactName, app.getIv());
            phoneFilter = "otherPart=" + DatabaseUtils.sqlEscapeString(contactName)
                    + " or otherPart=" + DatabaseUtils.sqlEscapeString(String.valueOf(encryptNo));
            numbers.add(contactMap);
        } else {
            Bitmap bitmap = null;
            try (InputStream photo = ContactsContract.Contacts.
                    openContactPhotoInputStream(getContext().getContentResolver(),
                            ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,
                                    contactId))) {
                bitmap = BitmapFactory.decodeStream(photo);
            } catch (IOException e) {
                // Only the close failed: the photo was read.
            }
            // A found photo is cut to the shape of the mask resource and replaces the initial;
            // with no photo the initial stays visible.
            if (bitmap != null) {
                Bitmap mask = BitmapFactory.decodeResource(getContext().getResources(),
                        R.mipmap.mask);
                bitmap = BitmapUtil.mask(bitmap, mask);
                avatar.setImageBitmap(bitmap);
                avatar.setVisibility(View.VISIBLE);
                initialView.setVisibility(View.INVISIBLE);
            } else {
                avatar.setVisibility(View.GONE);
                initialView.setVisibility(View.VISIBLE);
            }
            // Every phone row belonging to this contact id.
            Cursor cur = getActivity().getContentResolver().
                    query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);
            String phone = "";
            // Each row's raw number is listed for display, while the filter uses the normalized,
            // stripped number and its encrypted form, each pair prefixed with " or ".
            while (cur.moveToNext()) {
                phone = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                HashMap<String, String> contactMap = new HashMap<>();
                contactMap.put("phoneno", phone);
                numbers.add(contactMap);
                phone = PhoneNumberUtils.normalizeNumber(phone);
                phone = SmsSender.stripNumber(phone);
                String encryptNo = CryptoUtil.encrypt(phone, app.getIv());
                phoneFilter = phoneFilter + " or " + "otherPart=" + DatabaseUtils.sqlEscapeString(String.valueOf(phone))
                        + " or otherPart=" + DatabaseUtils.sqlEscapeString(String.valueOf(encryptNo));
            }
            cur.close();
            // With no phone rows, "0=1" matches no records; otherwise substring(3) drops the " or"
            // of the first clause, e.g. " or otherPart='1' or otherPart='x'" becomes "
            // otherPart='1' or otherPart='x'".
            if (phoneFilter.length() == 0) {
                phoneFilter = "0=1";
            } else {
                phoneFilter = phoneFilter.substring(3);
            }
        }
        populateNumbers();

        // Starts with no cursor; onLoadFinished supplies it and onLoaderReset clears it again.
        recordAdapter = new CallRecordAdapter(getActivity(),
                R.layout.item_call2,
                null,
                new String[]{"callTime"},
                new int[]{R.id.txt_time},
                2,phoneFilter);

        LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
            @NonNull
            @Override
            public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
                // Records matching phoneFilter, newest first.
                recordLoader = new CursorLoader(getContext(),
                        CallRecordProvider.CONTENT_URI,
                        null,
                        phoneFilter,
                        null,
                        "callTime DESC");

                return recordLoader;
            }

            @Override
            public void onLoaderReset(@NonNull Loader<Cursor> loader) {
                 recordAdapter.swapCursor(null);
            }

            @Override
            public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
                recordAdapter.swapCursor(data);
            }
        };
        // Started on the activity's LoaderManager, which is why onBackPressed destroys id 600.
        getActivity().getSupportLoaderManager().initLoader(600, null, loaderCallbacks);
        callRecordList.setAdapter(recordAdapter);

        // This button takes the same path as Back: the record loader is destroyed and the back
        // stack popped.
        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Binds the "phoneno" values to the number rows and routes row taps to dialing.
     */
    private void populateNumbers(){
        numberAdapter = new PhoneNumberAdapter(getActivity(),
                numbers,
                R.layout.item_phone,
                new String[]{"phoneno"},
                new int[]{R.id.text_phone});
        numberAdapter.setListener(this);
        numberList.setAdapter(numberAdapter);
        numberList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Normalization can leave nothing, in which case the tap is ignored.
                selectedNumber = PhoneNumberUtils.normalizeNumber(numbers.get(position).get("phoneno"));
                if(!TextUtils.isEmpty(selectedNumber)){
                    // With sub numbers the picker chooses which one to dial through
                    // onActivityResult code 2000; otherwise dialing uses seqNo "0".
                    if(app.getSubNumbers().size()>0){
                        choices = app.buildMenuItems();
                        selectDialog = ItemPickerDialog.newInstance(choices);
                        selectDialog.setTargetFragment(ContactDetailFragment.this, 2000);
                        selectDialog.show(getFragmentManager(), null);
                    } else {
                        SmsSender.dial(getActivity(), "0", selectedNumber);
                    }
                }
            }
        });
    }
}
