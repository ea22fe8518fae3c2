/*
 * Runs the dial pad screen: a keypad and search box whose text switches the list between the
 * recent-call cursor from loader 0 and a phone-contacts cursor from loader 1, narrowed in memory
 * by PhoneContactCursor. Keypad taps, backspace, list taps, setNumber and onSingleTap all go
 * through searchBox.setText, so the TextWatcher in setupListeners is the one place that picks the
 * loader and informs the SearchListener. CallLogAdapter shows whichever cursor updateData last
 * gave it and reports contact and mark clicks back here; a contact click swaps in a reused
 * ContactDetailFragment. Between onCreateView and onDestroyView the adapter is redrawn when
 * AccountObservable or MinorChangeNotifier notify.
 */
package app.ui;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.zennelia.chinaunicom.wxh.provider.LastCallProvider;
import com.zennelia.chinaunicom.wxh.view.ItemFlingListView;
import com.zennelia.chinaunicom.wxh.view.TagsGridView;

import app.calls.CallLogAdapter;
import app.calls.KeypadAdapter;
import androidx.core.content.ContextCompat;
import app.contacts.PhoneContactCursor;
import app.data.AccountObservable;
import app.data.MinorChangeNotifier;
import app.task.MarkReadTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

public class DialerFragment extends Fragment implements CallLogAdapter.CallLogListener, Observer {
    private static final String TAG = DialerFragment.class.getSimpleName();
    TextView searchBox;
    /**
     * Shows recent calls while the search box is empty and matching contacts while it has text.
     */
    ItemFlingListView contactList;
    CallLogAdapter contactAdapter;
    RelativeLayout keypadPanel;
    TagsGridView keypad;
    CursorLoader searchLoader;
    ContactDetailFragment detailFragment;
    PhoneContactCursor contactIndex;
    /**
     * True after setupListeners and showPanel, false after hidePanel; it tracks keypad panel
     * visibility only.
     */
    boolean searching;
    ImageView emptyHint;
    ImageView backspaceButton;
    /**
     * Shared by loader ids 0 and 1, so each callback branches on the loader id.
     */
    LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks;
    public interface SearchListener{
        void onSearchChanged(boolean search);
    }

    /**
     * Must be set before the first text change, since the TextWatcher calls it without a null
     * check.
     */
    private SearchListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WoAnalytics.getInstance().startPage(getContext(), TAG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialer, container, false);
        // Loader 1 is only started later by the TextWatcher once this permission is no longer
        // denied, so a grant takes effect on the next keystroke.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_CONTACTS) !=
                PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS},
                    100);
        }
        bindViews(view);
        // Removed again in onDestroyView, so update only runs while the view and contactAdapter
        // exist.
        AccountObservable.getInstance().addObserver(this);
        MinorChangeNotifier.getInstance().addObserver(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        AccountObservable.getInstance().deleteObserver(this);
        MinorChangeNotifier.getInstance().deleteObserver(this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        WoAnalytics.getInstance().endPage(getContext(), TAG);
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Analytics page time is paused while hidden and resumed when shown, matching the pair in
        // onCreate and onDestroy.
        if(!hidden){
            WoAnalytics.getInstance().startPage(getContext(), TAG);
        } else {
            WoAnalytics.getInstance().endPage(getContext(), TAG);
        }
    }

    /**
     * The raw search text, as typed or set.
     */
    public String getNumber() {
        return searchBox.getText().toString();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        if (requestCode == 100 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            }
        }
    }

    /**
     * Hides the keypad and its panel together and clears the searching flag; showPanel reverses
     * all three.
     */
    public void hidePanel() {
        keypadPanel.setVisibility(View.GONE);
        keypad.setVisibility(View.GONE);
        searching = false;
    }

    /**
     * The mark task is started and the mark is cleared in the adapter right away, without
     * waiting for the task's result.
     */
    @Override
    public void onMarkClick(String number) {
        MarkReadTask task = new MarkReadTask(getContext(), number, "call");
        task.execute();
        contactAdapter.unmarkNumber(number);
    }

    public boolean isSearching() {
        return searching;
    }

    /**
     * Setting text fires the TextWatcher, so the list switches loaders as if typed.
     */
    public void setNumber(String number) {
        searchBox.setText(number);
    }

    @Override
    public void onSingleTap(String number) {
        searchBox.setText(number);
    }

    public void setListener(SearchListener listener) {
        this.listener = listener;
    }

    public void showPanel() {
        keypadPanel.setVisibility(View.VISIBLE);
        keypad.setVisibility(View.VISIBLE);
        searching = true;
    }

    /**
     * One detail fragment is reused and its arguments are replaced on each click. Whatever
     * occupies main_content is removed first. The fragment is added on first use and shown
     * afterwards, and the back-stack entry lets Back reverse the swap.
     */
    @Override
    public void onContactClick(int id, String contactName) {
        if (detailFragment == null) {
            detailFragment = new ContactDetailFragment();
        }
        Bundle bundle = new Bundle();
        bundle.putInt("contactId", id);
        bundle.putString("contactName", contactName);
        detailFragment.setArguments(bundle);
        if (!detailFragment.isAdded()) {
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .remove(getActivity().getSupportFragmentManager()
                            .findFragmentById(R.id.main_content))
                    .add(R.id.main_content, detailFragment, "contactDetailFragment")
                    .addToBackStack(null)
                    .commit();
        } else {
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .remove(getActivity().getSupportFragmentManager()
                            .findFragmentById(R.id.main_content))
                    .show(detailFragment)
                    .addToBackStack(null)
                    .commit();
        }
    }

    private void bindViews(View view) {
        WxhApplication app = (WxhApplication) getActivity().getApplication();

        contactList = (ItemFlingListView) view.findViewById(R.id.lst_contacts);
        keypadPanel = (RelativeLayout) view.findViewById(R.id.keypad_panel);
        searchBox = (TextView) view.findViewById(R.id.text_search_box);
        emptyHint = (ImageView) view.findViewById(R.id.img_empty_hint);
        backspaceButton = (ImageView) view.findViewById(R.id.img_backspace);
        keypad = (TagsGridView) view.findViewById(R.id.keypad);

        contactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView nameText = view.findViewById(R.id.text_name);
                searchBox.setText(nameText.getText());
            }
        });
        setupListeners();
        setupContacts();
    }

    private void setupContacts() {
        contactAdapter = new CallLogAdapter(getContext());
        contactAdapter.setOptions(false, false);

        //Create loader
        contactAdapter.setOptions(false, false);
        loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
            @NonNull
            @Override
            public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
                String filter = null;
                if (args != null) {
                    filter = args.getString("filter");
                }
                // Loader 0 reads recent calls from LastCallProvider, newest first.
                if (id == 0) {
                    String selection = null;
                    // A non-empty filter produces a selection that is always false, so the cursor
                    // has no rows; with no filter every row is returned.
                    if (filter != null && !filter.isEmpty()) {
                        selection = " 1>2 ";
                    }
                    searchLoader = new CursorLoader(getContext(),
                            LastCallProvider.CONTENT_URI,
                            null,
                            selection,
                            null,
                            "callTime DESC");

                    return searchLoader;
                } else if (id == 1) {
                    String selection = null;
                    String[] filterArgs = null;
                    // A filter would be matched anywhere in data1, e.g. "12" becomes "%12%"; the
                    // TextWatcher starts this loader without arguments, so it loads every phone
                    // row and narrowing happens in onLoadFinished.
                    if (filter != null && !filter.isEmpty()) {
                        filterArgs = new String[]{"%" + filter + "%"};
                        selection = "data1 like ? ";
                    }
                    searchLoader = new CursorLoader(getContext(),
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null,
                            selection,
                            filterArgs,
                            null);

                    return searchLoader;
                }
                // Any other id gets no loader.
                return null;
            }

            @Override
            public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
                if (loader.getId() == 0) {
                    //call records
                    if (data.getCount() == 0) {
                        emptyHint.setVisibility(View.VISIBLE);
                    } else {
                        emptyHint.setVisibility(View.GONE);
                    }
                    contactAdapter.updateData(loader.getId(), data);
                } else if (loader.getId() == 1) {
                    //contacts
                    contactAdapter.updateData(0, null);
                    contactIndex = new PhoneContactCursor(data);
                    // The search text is read when the cursor arrives, so the result reflects the
                    // latest input rather than the text that started the load.
                    if (!searchBox.getText().toString().isEmpty()) {
                        contactIndex.filterByNumber(searchBox.getText().toString());
                    }
                    contactAdapter.updateData(loader.getId(), contactIndex);
                }
            }

            @Override
            public void onLoaderReset(@NonNull Loader<Cursor> loader) {
                // Clears only the data slot belonging to the reset loader's id.
                contactAdapter.updateData(loader.getId(), null);
            }
        };
        // Started with no arguments, so the list opens on all recent calls.
        LoaderManager.getInstance(this).initLoader(0, null, loaderCallbacks);

        contactAdapter.setListener(this);
        contactList.setAdapter(contactAdapter);
    }

    private void setupListeners() {
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Bundle bundle = new Bundle();
                bundle.putString("filter", s.toString());
                // Empty text returns to the call list: loader 1 is destroyed so the next non-empty
                // text creates a fresh one, and loader 0 is restarted to re-query.
                if (s.toString().isEmpty()) {
                    listener.onSearchChanged(true);
                    backspaceButton.setVisibility(View.GONE);
                    LoaderManager.getInstance(DialerFragment.this).destroyLoader(1);
                    LoaderManager.getInstance(DialerFragment.this).restartLoader(0, bundle, loaderCallbacks);
                } else {
                    listener.onSearchChanged(false);
                    backspaceButton.setVisibility(View.VISIBLE);
                    // Restarting an existing loader forces a new query, so onLoadFinished
                    // refilters by the new text on each change.
                    if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_DENIED) {
                        if (LoaderManager.getInstance(DialerFragment.this).getLoader(1) == null) {
                            LoaderManager.getInstance(DialerFragment.this).initLoader(1, null, loaderCallbacks);
                        } else {
                            LoaderManager.getInstance(DialerFragment.this).restartLoader(1, null, loaderCallbacks);
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        backspaceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing the last character goes through setText and so through the TextWatcher;
                // on empty text nothing happens.
                if(searchBox.getText().length() > 0){
                    searchBox.setText(searchBox.getText().subSequence(0, searchBox.getText().length() -1));
                }
            }
        });

        // Twelve keys in row order 1 to 9, blank, 0, blank; the blanks carry an empty key so taps
        // on them are ignored.
        ArrayList<HashMap<String, Object>> list = buildKeypadItems();
        KeypadAdapter simpleAdapter = new KeypadAdapter(getActivity(),
                list,
                R.layout.item_keypad,
                new String[]{"ItemImage"},
                new int[]{R.id.img_key}
        );
        keypad.setAdapter(simpleAdapter);
        keypad.setSelected(false);
        keypad.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HashMap<String, Object> item = (HashMap<String, Object>) parent.getItemAtPosition(position);
                if (!TextUtils.isEmpty((String) item.get("key"))) {
                    //filter call log
                    searchBox.setText(searchBox.getText().toString() + item.get("key"));
                }
            }
        });
        searching = true;
    }

    /**
     * "ItemImage" is bound to R.id.img_key by the adapter's from/to arrays; "key" is read by the
     * keypad click handler.
     */
    private HashMap<String, Object> createKeyItem(String key, int imgRef) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("ItemImage", imgRef);
        map.put("key", key);
        return map;
    }

    private ArrayList<HashMap<String, Object>> buildKeypadItems() {
        ArrayList<HashMap<String, Object>> items = new ArrayList<>();
        items.add(createKeyItem("1", R.drawable.button_1));
        items.add(createKeyItem("2", R.drawable.button_2));
        items.add(createKeyItem("3", R.drawable.button_3));
        items.add(createKeyItem("4", R.drawable.button_4));
        items.add(createKeyItem("5", R.drawable.button_5));
        items.add(createKeyItem("6", R.drawable.button_6));
        items.add(createKeyItem("7", R.drawable.button_7));
        items.add(createKeyItem("8", R.drawable.button_8));
        items.add(createKeyItem("9", R.drawable.button_9));
        items.add(createKeyItem("", R.mipmap.key_blank));
        items.add(createKeyItem("0", R.drawable.button_0));
        items.add(createKeyItem("", R.mipmap.key_blank));
        return items;
    }

    /**
     * arg must be a Boolean for either observable, or the cast throws; in both cases the adapter
     * is just redrawn.
     */
    @Override
    public void update(Observable o, Object arg) {
        if (o instanceof AccountObservable) {
            boolean login = (boolean) arg;
            contactAdapter.notifyDataSetChanged();
        }
        if (o instanceof MinorChangeNotifier) {
            boolean add = (boolean) arg;
            contactAdapter.notifyDataSetChanged();
        }
    }
}
