/*
 * Lets the user tick phone contacts and hands the chosen list back to the fragment that opened it.
 * Contacts come from the phone data table through a CursorLoader, are wrapped in
 * PhoneContactCursor and fed to ContactPickerAdapter. The adapter is built over the same
 * selectedPersons list received in the "persons" argument. Typing in the search box re-filters the
 * wrapped cursor by name, and the letter sidebar and the list scroll keep each other in step
 * through the adapter's section mapping. The next button passes selectedPersons to the target
 * fragment's onActivityResult and then pops back; setupViews must run before setupList, which uses
 * the sidebar and list views.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import app.calls.ContactPickerAdapter;
import app.contacts.PhoneContactCursor;

import com.zennelia.chinaunicom.wxh.R;
import com.zennelia.chinaunicom.wxh.bo.Person;
import com.zennelia.chinaunicom.wxh.view.ClearEditText;
import com.zennelia.chinaunicom.wxh.view.Sidebar;

import java.util.ArrayList;

import app.listener.BackListener;

public class ContactPickerFragment extends Fragment implements ContactPickerAdapter.OnSelectionChangedListener,
        BackListener {

    // 首字母视图
    private Sidebar sidebar;
    private ListView contactList;
    private ClearEditText searchInput;
    // 字母提示视图
    private TextView sectionHint;

    // 通讯录列表的游标适配器
    private ContactPickerAdapter contactAdapter;

    //选中联系人列表
    private ArrayList<Person> selectedPersons;

    //下一步按钮
    private Button nextButton;

    /**
     * Created in initLoader; the loader registered under id 400 reports to these callbacks.
     */
    LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks;

    // 联系人数据装载器
    private CursorLoader cursorLoader;
    // 联系人游标
    private PhoneContactCursor contactCursor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        getActivity().getWindow().setStatusBarColor(
                getResources().getColor(R.color.toolbar_background_color));
        View v = inflater.inflate(R.layout.contact_picker_layout, container, false);

        // The same list object is given to the adapter in setupList and returned by the next
        // button.
        if (getArguments() != null) {
            selectedPersons = getArguments().getParcelableArrayList("persons");
        }

        // 设置视图
        setupViews(v);
        // 设置列表
        setupList();
        // 初始化联系人数据装载器
        initLoader();

        return v;
    }

    /**
     * 过滤联系人
     *
     * @param constraint 过滤条件
     */
    public void filterContacts(CharSequence constraint) {
        // Before the first load there is nothing to filter.
        if (contactCursor == null) {
            return;
        }
        // The filter is applied to the wrapper itself, which is then passed to the adapter again
        // so that its rows and sections follow the filter.
        contactCursor.filterByName(constraint);
        // 把新的数据结果集给适配器
        contactAdapter.setData(contactCursor);
        // 数据集变化的通知变更显示
        contactAdapter.notifyDataSetChanged();
    }

    /**
     * 初始化联系人数据装载器
     */
    public void initLoader() {
        loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

            @Override
            public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                // Queries every phone data row with all columns, no selection and the provider's
                // default order; name filtering happens later in PhoneContactCursor, not in this
                // query.
                cursorLoader = new CursorLoader(getContext(), ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        null, null, null, null);
                return cursorLoader;
            }

            @Override
            public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
                // Each finished load builds a fresh wrapper, and filterContacts then operates on
                // that wrapper.
                contactCursor = new PhoneContactCursor(data);
                contactAdapter.changeCursor(contactCursor);
            }

            @Override
            public void onLoaderReset(Loader<Cursor> loader) {
                // On reset the adapter drops its cursor.
                contactAdapter.changeCursor(null);
            }
        };
        // Uses the activity's loader manager with id 400, so an existing loader with that id is
        // reused rather than restarted, and its data is delivered to these callbacks if it has
        // already loaded.
        getActivity().getSupportLoaderManager().initLoader(400, null, loaderCallbacks);
    }

    /********
     *@method 返回上一界面
     ********/
    @Override
    public void onBackPressed() {
        getFragmentManager().popBackStack();
    }

    // 选中联系人数量发生变化，显示更新
    @Override
    public void onSelectionChanged() {
        // The button shows the count, e.g. three selected gives "下一步(3)", and is hidden while the
        // list is empty.
        if (selectedPersons.size() > 0) {
            nextButton.setText("下一步(" + selectedPersons.size() + ")");
            nextButton.setVisibility(View.VISIBLE);
        } else {
            nextButton.setVisibility(View.GONE);
        }
    }

    /**
     * 设置联系人列表
     */
    private void setupList() {
        contactAdapter = new ContactPickerAdapter(getContext(),
                R.layout.contact_picker_item, null, new String[0],
                new int[0], 2, selectedPersons);
        // 设置右侧A-#字母点击事件监听
        sidebar.setOnTouchingLetterChangedListener(new Sidebar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String chars) {

                // 滚动到指定项
                int position = 0;
                // Letters map to sections by character code minus 64: "A" (65) gives 1 and "Z"
                // gives 26, while "#" gives 0.
                if (!chars.equals("#"))
                    position = chars.charAt(0) - 64;
                // A result of -1 means no contact starts in that section, so the list is left
                // where it is.
                int listPosition = contactAdapter.getPositionForSection(position);
                if (listPosition != -1) {
                    contactList.setSelection(listPosition);
                }
            }
        });
        // The adapter reports selection changes back to onSelectionChanged, which refreshes the
        // next button.
        contactAdapter.setListener(this);
        contactList.setAdapter(contactAdapter);
        // 滚动监听，根据首个可见项更新右侧选中的首字母
        contactList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // 判断数据集是否为空
                if (contactAdapter.getCount() > 0) {
                    // The first visible row's section is highlighted on the sidebar; -1 clears the
                    // highlight when there are no rows.
                    int section = contactAdapter.getSectionForPosition(firstVisibleItem);
                    sidebar.setChoose(section);
                } else {
                    sidebar.setChoose(-1);
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 根据滚动状态设置侧边栏的滚动标记
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        sidebar.setScrolling(false);
                        break;
                    case SCROLL_STATE_TOUCH_SCROLL:
                        sidebar.setScrolling(true);
                        break;
                }

            }
        });

    }

    /**
     * 设置监听器
     */
    private void setupViews(View rootView) {

        nextButton = (Button) rootView.findViewById(R.id.contact_create_minor_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen persons go back under "selectContact" with RESULT_OK by calling the
                // target fragment's onActivityResult directly. The opener must therefore have set
                // a target fragment and request code; the picker then pops itself.
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra("selectContact", selectedPersons);
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                onBackPressed();
            }
        });

        // 首字母所在视图
        sidebar = (Sidebar) rootView.findViewById(R.id.contact_sidebar);
        // 列表所在视图
        contactList = (ListView) rootView.findViewById(R.id.contact_list);

        // 字母提示视图
        sectionHint = (TextView) rootView.findViewById(R.id.contact_sidebar_hint);
        sidebar.setTextView(sectionHint);

        // 搜索输入框
        searchInput = (ClearEditText) rootView.findViewById(R.id.contact_search_input);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                searchInput.getText().getFilters().toString();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                String str = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String name = s.toString();
                // Each edit filters the list with the full current text.
                filterContacts(s);
            }
        });

        // 绑定后退按钮
        ImageView toolbarBackButton = (ImageView) rootView.findViewById(R.id.toolbar_back_button);
        toolbarBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }
}
