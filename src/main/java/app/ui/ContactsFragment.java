/*
 * Loads the device's contacts with a CursorLoader, wraps each result in a NameSortedCursor and
 * shows it through a ContactsCursorAdapter, with a letter sidebar and a search box. onCreateView
 * binds the views first and then builds the list, because the loader and listener code uses those
 * views. The search box filters the cursor held by the adapter in place. The sidebar jumps to a
 * letter's section, and scrolling moves the sidebar highlight to match. Tapping a row opens a
 * reused ContactDetailFragment over R.id.main_content. Analytics page timing follows onCreate,
 * onHiddenChanged and onDestroy.
 */
package app.ui;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;

import app.calls.ContactsCursorAdapter;
import androidx.core.content.ContextCompat;
import app.contacts.NameSortedCursor;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import com.example.punch.clock.WoAnalytics;
import com.zennelia.chinaunicom.wxh.R;
import com.zennelia.chinaunicom.wxh.view.ClearEditText;
import com.zennelia.chinaunicom.wxh.view.Sidebar;

public class ContactsFragment extends Fragment implements AdapterView.OnItemClickListener {

    private static final String TAG = ContactsFragment.class.getSimpleName();

    private Sidebar sidebar;
    private ClearEditText searchEditText;
    private TextView letterOverlay;
    ListView listView;
    private ContactsCursorAdapter adapter;
    LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks;
    CursorLoader cursorLoader;
    /**
     * Holds the NameSortedCursor most recently given to the adapter; filterContacts reassigns it
     * from the adapter's current cursor.
     */
    NameSortedCursor contactsAdapter;

    private ContactDetailFragment contactDetailFragment;

    ImageView emptyImage;
    FrameLayout listContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Page timing starts here and in onHiddenChanged when hidden is false, and ends in onDestroy or when hidden
        // becomes true, so each start has a matching end.
        WoAnalytics.getInstance().startPage(this.getContext(), TAG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contacts,container,false);
        // bindViews must come first: initContactList dereferences listView and sidebar at once,
        // and onLoadFinished later uses emptyImage and listContainer.
        bindViews(view);
        initContactList();
        return view;
    }

    @Override
    public void onDestroy() {
        WoAnalytics.getInstance().endPage(this.getContext(), TAG);
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            WoAnalytics.getInstance().startPage(this.getContext(), TAG);
        } else {
            WoAnalytics.getInstance().endPage(this.getContext(), TAG);
        }
    }

    private void initContactList() {
        // Without READ_CONTACTS the method returns before any adapter exists, so adapter stays
        // null, the list has no adapter, and filterContacts skips its work.
        if(ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_CONTACTS)==PackageManager.PERMISSION_DENIED) {
            return;
        }
        // The adapter starts with a null cursor and empty column mappings; rows appear only once
        // onLoadFinished hands it a cursor.
        adapter = new ContactsCursorAdapter(getContext(), R.layout.item_contact, null, new String []{}, new int[]{}, android.widget.CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);

        loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
            @Override
            public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                // Null projection, selection and sort order ask for every column of every contact
                // in the provider's default order; sorting is left to NameSortedCursor.
                cursorLoader = new CursorLoader(getContext(),ContactsContract.Contacts.CONTENT_URI,null,null,null,null);
                return cursorLoader;
            }

            @Override
            public void onLoaderReset(Loader<Cursor> loader) {
                // Drops the cursor from the adapter so it holds nothing from the loader after a
                // reset.
                adapter.changeCursor(null);
            }

            @Override
            public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
                if(loader==null) {
                    return;
                }
                // Each load result is wrapped in a new NameSortedCursor, so filtering done on the
                // previous wrapper is not carried over.
                contactsAdapter = new NameSortedCursor(data);
                adapter.changeCursor(contactsAdapter);
                // Only a finished load switches between the empty image and the list;
                // filterContacts leaves this visibility alone even when a filter matches nothing.
                if(contactsAdapter.getCount()==0) {
                    emptyImage.setVisibility(View.VISIBLE);
                    listContainer.setVisibility(View.GONE);
                }
                else {
                    emptyImage.setVisibility(View.GONE);
                    listContainer.setVisibility(View.VISIBLE);
                }
            }
        };
        // initLoader reuses a loader that already has this id in this fragment's LoaderManager and
        // redelivers its last result, rather than starting a new query.
        LoaderManager.getInstance(this).initLoader(300,null,loaderCallbacks);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        adapter.getFilter();
        sidebar.setOnTouchingLetterChangedListener(new Sidebar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // "#" maps to section 0; any other letter maps to its char code minus 64, so "A"
                // (65) gives 1, "B" gives 2 and "Z" (90) gives 26. The string must be non-empty,
                // since charAt(0) is read.
                int section = 0;
                if(!s.equals("#")) {
                    section = s.charAt(0)-64;
                }
                int position = adapter.getPositionForSection(section);

                // A position of -1 leaves the list where it is.
                if(position != -1){
                    listView.setSelection(position);
                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The sidebar is marked as scrolling only while a finger drags the list and
                // cleared at idle; a fling changes nothing, so it keeps the value set by the drag
                // that started it.
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        sidebar.setScrolling(false);
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        sidebar.setScrolling(true);
                        break;
                    default:
                        break;
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Highlights the section of the first visible row; with no rows it passes -1.
                if (adapter.getCount() > 0) {
                    int section = adapter.getSectionForPosition(firstVisibleItem);
                    sidebar.setChoose(section);
                } else {
                    sidebar.setChoose(-1);
                }
            }
        });
    }
    private void bindViews(View view) {
        sidebar = (Sidebar)view.findViewById(R.id.sidebar);
        listView = (ListView)view.findViewById(R.id.list);
        letterOverlay = (TextView)view.findViewById(R.id.letter);
        sidebar.setTextView(letterOverlay);
        searchEditText = (ClearEditText)view.findViewById(R.id.filter_edit);
        emptyImage = view.findViewById(R.id.empty_view);
        listContainer = view.findViewById(R.id.listContainer);

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filterContacts(s);
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

    }

    /**
     * Runs on every text change in the search box. The cast assumes the adapter's cursor is the
     * NameSortedCursor set in onLoadFinished; filterByName changes that same object, and
     * notifyDataSetChanged redraws the rows.
     */
    public void filterContacts(CharSequence s) {
        if(adapter != null && adapter.getCursor() != null) {
            contactsAdapter = (NameSortedCursor) adapter.getCursor();
            contactsAdapter.filterByName(s);
            adapter.setCursor(contactsAdapter);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 处理联系人选择项点击事件
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The detail fragment is created on the first tap only; later taps replace its arguments.
        if(contactDetailFragment == null) {
            contactDetailFragment = new ContactDetailFragment();
        }
        // Name and id come from the tapped row's TextViews, not from the cursor, so the id text
        // must parse as an int or parseInt throws NumberFormatException.
        TextView contactNameTV = view.findViewById(R.id.name);
        TextView contactIDTV = view.findViewById(R.id.loookup);

        Bundle bundle= new Bundle();
        bundle.putInt("contactId", Integer.parseInt(contactIDTV.getText().toString()));
        bundle.putString("contactNumner", contactNameTV.getText().toString());
        bundle.putString("contactName", contactNameTV.getText().toString());
        contactDetailFragment.setArguments(bundle);

        // The first tap adds the detail fragment and later taps show it again. Both paths hide
        // whatever fragment is currently in main_content and add the transaction to the back
        // stack, so Back undoes the hide.
        if(!contactDetailFragment.isAdded()) {
            getActivity().getSupportFragmentManager().beginTransaction()
                    .hide(getActivity().getSupportFragmentManager().findFragmentById(R.id.main_content))
                    .add(R.id.main_content, contactDetailFragment, "contactDetailFragment")
                    .addToBackStack(null).commit();
        }
        else {
            getActivity().getSupportFragmentManager().beginTransaction()
                    .hide(getActivity().getSupportFragmentManager().findFragmentById(R.id.main_content))
                    .show(contactDetailFragment).addToBackStack(null).commit();
        }
    }

}
