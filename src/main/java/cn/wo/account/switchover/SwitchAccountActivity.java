/*
 * Shows the accounts saved in the local SQLite table user, newest first, and lets the person
 * switch to one, delete one, add one through the login page, or log out. onResume and onNotifi
 * each read every row into recyclerarr, flag one entry when isLogin is 1, reverse the list and
 * attach a fresh SwitchAdapter whose listeners call UnicomAccount. user_Delete always ends in
 * onNotifi, so each delete rebuilds the list and the adapter from the table. Switching exchanges
 * the stored refresh token through switchToken, writes the new tokens back, moves the row to the
 * end of the table and finishes with the response code as result. The two setPop overloads share
 * the pop field and dim the window with bgAlpha until dismissed, while a local login-result
 * receiver can finish the activity at any time.
 */
package cn.wo.account.switchover;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.wo.account.R;
import cn.wo.account.UnicomAccount;
import cn.wo.account.UserInfo;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import cn.wo.account.ThemeConfig;
import cn.wo.account.StatusBarUtils;
import cn.wo.account.TokenInfo;
import cn.wo.account.ValidationUtils;

import util.LogTags;
import util.LogUtils;
import util.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SwitchAccountActivity extends AppCompatActivity {
    private ImageView ivBack;
    private RecyclerView switchRecycler;
    private LinearLayout rlAddAccount;
    private TextView swtichEdit;
    private Button switchUnlogin;
    private SQLiteDatabase db;
    /**
     * Entries shown by the adapter, rebuilt from the table by onResume and onNotifi and then
     * reversed, so index 0 holds the last row read.
     */
    private List<SwitchInfo> recyclerarr = new ArrayList<>();
    private List<SwitchInfo> list = new ArrayList<>();
    private SwitchAdapter switchAccountAdapter;
    /**
     * Last msg extra from a login-result broadcast, kept in a field and reused as toast text.
     */
    private String msgall;
    /**
     * Faded copy of the theme color for the logout button's disabled state; set only when a theme
     * config exists.
     */
    private GradientDrawable drawableDisabled;
    private int shape=GradientDrawable.RECTANGLE;
    /**
     * Receives cn.wo.account.LOGIN_RESULT local broadcasts from registration in onCreate until
     * unregistration in onDestroy.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing code extra reads as 0, which falls into the last branch and finishes with
            // result code 0.
            int code = intent.getIntExtra("code", 0);

            msgall = intent.getStringExtra("msg");

            // The values are written back into the same intent so that finish(code, intent) can
            // pass it as the result data.
            intent.putExtra("code", code);
            intent.putExtra("msg", msgall);

            // Code 200 finishes with the broadcast intent as result; any code other than 200 or
            // 10012 also finishes, then shows msg as a toast.
            if (code == 200) {
                finish(code, intent);
            } else if (code == 10012) {
                // For 10012, msg is parsed as a JSON object and its uid and randomStr fields are
                // read.
                JSONObject jsonParseObj = null;
                try {
                    jsonParseObj = new JSONObject(msgall);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                String uid = jsonParseObj.optString("uid");
                String randomStr = jsonParseObj.optString("randomStr");
                if (!TextUtils.isEmpty(randomStr)) {
                    if (!TextUtils.isEmpty(uid)) {
                    }
                }
            } else {
                finish(code, intent);
                ToastUtils.showToast(SwitchAccountActivity.this, msgall);
            }
        }
    };

    /**
     * The receiver is registered before the views exist and the writable database is opened last;
     * onResume reads db and runs after onCreate returns, so db is set by then.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch_account);
        StatusBarUtils.applyStatusBarStyle(this);

        registerLoginBroadcast();
        initView();
        initClick();
        //需要创建SQLiteOpenHelper的子类来实例化我们自定义的数据库
        AccountDbHelper sql = new AccountDbHelper(this, "data", null, 1);
        //getWritableDatabase()就是创建一种新的数据库处理器对象
        db = sql.getWritableDatabase();
    }

    /**
     * Unregisters the receiver from onCreate so later login broadcasts no longer reach this
     * activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegisterLoginBroadcast();

    }

    @Override
    protected void onResume() {

        super.onResume();
        // isLogin is -1 when the preference was never written; only the value 1 turns on the
        // flagging of an entry below.
        SharedPreferences pref = getSharedPreferences("isLogin", MODE_PRIVATE);
        isLogin = pref.getInt("isLogin", -1);

        // Reads every column of every row with no ordering, so the list follows the order SQLite
        // returns.
        Cursor cursor = db.query("user", null, null, null, null, null, null);
        // When the table has rows the list is cleared and rebuilt; when it has none, the list
        // keeps whatever it held before.
        if (cursor.moveToFirst()) {
            recyclerarr.clear();
            do {
                SwitchInfo switchInfo = new SwitchInfo();
                String phoneFlag = cursor.getString(cursor.getColumnIndex("phone"));
                String nickNameFlag = cursor.getString(cursor.getColumnIndex("nickName"));
                String headIcoFlag = cursor.getString(cursor.getColumnIndex("headIco"));
                String uidFlag = cursor.getString(cursor.getColumnIndex("uid"));
                String access_tokenFlag = cursor.getString(cursor.getColumnIndex("access_token"));
                String refresh_tokenFlag = cursor.getString(cursor.getColumnIndex("refresh_token"));

                switchInfo.setPhone(phoneFlag);
                switchInfo.setUid(uidFlag);
                switchInfo.setHeadIcon(headIcoFlag);
                switchInfo.setNickName(nickNameFlag);
                switchInfo.setToken(access_tokenFlag);
                switchInfo.setRefreshToken(refresh_tokenFlag);

                // Compares this row's uid with each entry collected so far; for every earlier
                // entry with the same uid, all rows with that uid are deleted and one row is
                // inserted again with this row's values. user_Delete runs onNotifi, which rebuilds
                // recyclerarr and the adapter from the table.
                for (int i = 0; i < recyclerarr.size(); i++) {
                    //判断集合中是否已有UID相同的值
                    if (uidFlag.equals(recyclerarr.get(i).getUid())) {
                        LogUtils.d(LogTags.TAG,"555555");
                        //如果有，则删除库中原有值，用新拿到的值添加至数据库
                        user_Delete(uidFlag);
                        user_inSert(phoneFlag, nickNameFlag, headIcoFlag, uidFlag, access_tokenFlag, refresh_tokenFlag);

                    } else {
                        LogUtils.d(LogTags.TAG,"6666666");

                    }
                }
                // Added after the check, so an entry is never compared with itself.
                recyclerarr.add(switchInfo);

            } while (cursor.moveToNext());
        }

        LogUtils.d(LogTags.TAG,"状态值----"+isLogin);
        // With isLogin 1 the last row read is flagged, and after the reverse below it sits at
        // index 0. Example: rows A, B, C read in that order give the list C, B, A with C flagged.
        if(isLogin==1){

            if(recyclerarr.size()>0) {
                //标记最后一个账号
                recyclerarr.get(recyclerarr.size() - 1).setEdit(true);
            }
        }

        //反转集合--
        Collections.reverse(recyclerarr);
        LogUtils.d(LogTags.TAG,"数据打印  --  ++++"+recyclerarr);
        //创建适配器
        switchAccountAdapter = new SwitchAdapter(recyclerarr, this);

        switchRecycler.setLayoutManager(new LinearLayoutManager(SwitchAccountActivity.this));

        switchAccountAdapter.setAccountListener(new SwitchAdapter.OnAccountClickListener() {
            @Override
            public void onAccountClick(View view, int position, String phoneFlag, String nickNameFlag, String headIcoFlag, String access_tokenFlag, String refresh_tokenFlag, String uidSwitch) {
                String token = refresh_tokenFlag;
                // The tap hands the entry's refresh token to switchToken; the callback reads the
                // body code from msg, and a failure to parse msg as JSON skips straight to the
                // final notifyDataSetChanged.
                UnicomAccount.getInstance().switchToken(token, new UnicomAccount.RefreshTokenCallback() {
                    @Override
                    public void onResult(int code, String msg) {
                        try {
                            JSONObject jsonObject = new JSONObject(msg);
                            int bodyCode = jsonObject.getInt("code");
                            // bodyCode is the "code" field of the response body, separate from the
                            // callback's code argument.
                            if (bodyCode == 200) {
                                //点击编辑状态，切换效果
                                if (index == -1) {

                                    // With no earlier selection, the tapped entry is flagged and
                                    // its position remembered in index.
                                    recyclerarr.get(position).setEdit(true);
                                    index = position;

                                } else {

                                    int indexs = position;
                                    // Tapping the remembered position again clears every flag and
                                    // resets index to -1; tapping another clears every flag and
                                    // flags only the new one. Example: index 2 and a tap on 0
                                    // leave only entry 0 flagged and index 0.
                                    if (index == indexs) {
                                        for (SwitchInfo ls : recyclerarr) {
                                            ls.setEdit(false);
                                        }
                                        index = -1;
                                    } else if (index != indexs) {
                                        for (SwitchInfo ls : recyclerarr) {
                                            ls.setEdit(false);
                                        }
                                        recyclerarr.get(position).setEdit(true);
                                        index = position;
                                    }
                                }

                                LogUtils.d(LogTags.TAG, "onResume...else--" + recyclerarr.size() + "----" + isLogin);
                                // With isLogin 1 the last list entry is flagged again whatever the
                                // tap did, so two entries can be flagged at once.
                                if(isLogin==1) {
                                    if(recyclerarr.size()>0) {

                                        //标记最后一个账号
                                        recyclerarr.get(recyclerarr.size() - 1).setEdit(true);
                                    }}
                                // The new tokens come from data; a missing data, access_token or
                                // refresh_token throws JSONException, which skips the update, the
                                // row move and finish.
                                JSONObject data = jsonObject.getJSONObject("data");
                                String token = data.getString("access_token");
                                String refreshToken = data.getString("refresh_token");
                                //删除重复数据
                                user_Update(uidSwitch, token, refreshToken);
                                // With other accounts listed, delete then insert moves this row to
                                // the end of the table, so after the reverse it is listed first. A
                                // single row is already last.
                                if (recyclerarr.size() > 1) {
                                    user_Delete(uidSwitch);
                                    //向数据库添加数据
                                    user_inSert(phoneFlag, nickNameFlag, headIcoFlag, uidSwitch, token, refreshToken);
                                }
                                // Ends with result code 200 and no result intent.
                                finish(bodyCode, null);
                            } else {
                                // On a non-200 body code the list is redrawn and the login page
                                // opened through setLogin.
                                switchAccountAdapter.notifyDataSetChanged();
                                setLogin();

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs after either branch and also after a parse failure.
                        switchAccountAdapter.notifyDataSetChanged();

                    }

                });

            }
        });

        // The edit action on an entry opens the delete confirmation with its uid and list
        // position; the refresh that follows runs as soon as the popup is shown, before any choice
        // is made.
        switchAccountAdapter.setEditListener(new SwitchAdapter.OnEditListener() {
            @Override
            public void onEditClick(View view, int position, String phoneFlag, String uidSwitch) {
                setPop(view, "确认删除账号？", "删除账号" + phoneFlag + "后系统将忘记此账号，再次使用该账号需要重新登录",uidSwitch,position);

                //刷新适配器
                switchAccountAdapter.notifyDataSetChanged();
            }
        });
        //设置适配器
        switchRecycler.setAdapter(switchAccountAdapter);
    }

    /**
     * Appends every row to recyclerarr without clearing it first and calls notifyDataSetChanged
     * once per row, so switchAccountAdapter must already exist; with an empty table nothing
     * changes.
     */
    private void user_Query() {
        LogUtils.d(LogTags.TAG,"查询表中数据");
        Cursor cursor=db.query("user",null,null,null,null,null,null);

        if (cursor.moveToFirst()){
            do {
                SwitchInfo ls=new SwitchInfo();
                String phoneFlag =cursor.getString(cursor.getColumnIndex("phone"));
                String nickNameFlag =cursor.getString(cursor.getColumnIndex("nickName"));
                String headIcoFlag =cursor.getString(cursor.getColumnIndex("headIco"));
                String uidFlag =cursor.getString(cursor.getColumnIndex("uid"));
                String access_tokenFlag =   cursor.getString(cursor.getColumnIndex("access_token"));
                String refresh_tokenFlag =  cursor.getString(cursor.getColumnIndex("refresh_token"));


                //将值添加到实体里
                ls.setPhone(phoneFlag);
                ls.setUid(uidFlag);
                ls.setHeadIcon(headIcoFlag);
                ls.setNickName(nickNameFlag);
                ls.setToken(access_tokenFlag);
                ls.setRefreshToken(refresh_tokenFlag);

                recyclerarr.add(ls);
                //刷新适配器
                switchAccountAdapter.notifyDataSetChanged();

            }while (cursor.moveToNext());//移动到下一个实例，直到没有实例跳出循环
        }



    }

    //插入方法
    public void user_inSert(String phoneFlag, String nickNameFlag, String headIcoFlag, String uidFlag, String access_tokenFlag, String refresh_tokenFlag) {

        // Values are filled when the list is empty, or when at least one listed entry has a uid
        // other than uidFlag; the repeated puts overwrite the same six keys, so one row's worth of
        // values results. The table is not checked for an existing row with this uid, so callers
        // that move a row run user_Delete first.
        ContentValues contentValues = new ContentValues();
        if(recyclerarr.size()>0) {
            for (int i = 0; i < recyclerarr.size(); i++) {

                if (recyclerarr.get(i).getUid().equals(uidFlag)) {
                    LogUtils.d(LogTags.TAG,"重复");
                } else {
                    LogUtils.d(LogTags.TAG,"不重复");
                    contentValues.put("phone", phoneFlag);
                    contentValues.put("nickName", nickNameFlag);
                    contentValues.put("headIco", headIcoFlag);
                    contentValues.put("uid", uidFlag);
                    contentValues.put("access_token", access_tokenFlag);
                    contentValues.put("refresh_token", refresh_tokenFlag);
                }
            }
        }else{
            LogUtils.d(LogTags.TAG,"user_inSert");
            contentValues.put("phone", phoneFlag);
            contentValues.put("nickName", nickNameFlag);
            contentValues.put("headIco", headIcoFlag);
            contentValues.put("uid", uidFlag);
            contentValues.put("access_token", access_tokenFlag);
            contentValues.put("refresh_token", refresh_tokenFlag);
        }
        // SQLiteDatabase.insert returns -1 on failure instead of throwing.
        if(db != null){
            db.insert("user", null, contentValues);
        }
    }


    /**
     * Overwrites both tokens on every row with this uid; the array order matches the three
     * placeholders, and no row changes if the uid is absent.
     */
    private void user_Update(String uidrefresh, String access_tokenFlag, String refresh_tokenFlag) {

        db.execSQL("update user set access_token=? , refresh_token=? where uid=?", new Object[]{access_tokenFlag, refresh_tokenFlag, uidrefresh});
    }


    //删除
    private void user_Delete(String uidrefresh) {

        // Removes every row with this uid, then onNotifi re-reads the table; if that leaves the
        // table empty, onNotifi starts a logout.
        String deleteData="DELETE FROM user WHERE uid=?";
        db.execSQL(deleteData, new Object[]{uidrefresh});
        onNotifi();

    }



    private void initClick() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Back finishes without setResult, so the caller gets the default RESULT_CANCELED.
                finish();
            }
        });

        rlAddAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Adding an account opens the same login page used after a failed switch.
                setLogin();
            }
        });
        //设置编辑点击
        swtichEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the adapter's editMode field along with the button: 编辑 in grey when off,
                // 完成 in orange when on; the refresh redraws the rows for the new mode.
                if (switchAccountAdapter.editMode) {
                    swtichEdit.setText("编辑");
                    swtichEdit.setTextColor(Color.parseColor("#999999"));
                    switchAccountAdapter.editMode = false;
                } else {
                    swtichEdit.setText("完成");
                    swtichEdit.setTextColor(Color.parseColor("#FF900D"));
                    switchAccountAdapter.editMode = true;
                }
                switchAccountAdapter.notifyDataSetChanged();
            }
        });
        //退出登录
        switchUnlogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String nickname1 = UserInfo.obtain(SwitchAccountActivity.this).getNickName();
                // Does nothing when no accounts are listed and the stored nickname equals the
                // empty string; otherwise asks for confirmation before logging out.
                if (recyclerarr.size() == 0 && "".equals(nickname1)) {

                } else {
                    setPop(view, "确认退出登录？", "退出登录后，部分功能将受到限制(您还可以随时再次登录)，确认退出登录吗");


                }
            }
        });


    }

    private void initView() {
        ivBack = findViewById(R.id.iv_back);
        switchRecycler = findViewById(R.id.switch_recycler);
        rlAddAccount = findViewById(R.id.rl_add_account);
        swtichEdit = findViewById(R.id.swtich_edit);
        switchUnlogin = findViewById(R.id.switch_unlogin);

        // The logout button is themed only when UnicomAccount has a ThemeConfig; otherwise the
        // layout's background stays.
        UnicomAccount uc = UnicomAccount.getInstance();
        ThemeConfig themeConfig = uc.getThemeConfig();
        if (themeConfig != null) {
            customButton(themeConfig.getColor());
        }

    }
    /**
     * Builds a two-state background: the enabled state uses the color with 24dp rounded corners,
     * and every other state uses the same shape at alpha 60 of 255. The empty state set matches
     * any state, so it has to be added after the enabled one or it would always be chosen.
     */
    private void customButton(int color) {
        // 按钮选中颜色
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(ValidationUtils.dpToPx(this, 24.0F));
        drawable.setColor(color);
        drawableDisabled = new GradientDrawable();
        drawableDisabled.setCornerRadius(ValidationUtils.dpToPx(this, 24.0F));
        drawableDisabled.setColor(color);
        drawableDisabled.setAlpha(60);

        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_enabled}, drawable);
        stateListDrawable.addState(new int[]{}, drawableDisabled);

        switchUnlogin.setBackground(stateListDrawable);

    }
    /**
     * Sets the activity result to code, with intent as data or null, then closes; the response
     * code such as 200 becomes the result code.
     */
    private void finish(int code, Intent intent) {
        setResult(code, intent);
        finish();
    }


    private void registerLoginBroadcast() {
        // Only broadcasts sent through LocalBroadcastManager with this exact action reach the
        // receiver.
        IntentFilter filter = new IntentFilter("cn.wo.account.LOGIN_RESULT");
        LocalBroadcastManager mLocalBro = LocalBroadcastManager.getInstance(this);
        mLocalBro.registerReceiver(mReceiver, filter);//注册registerReceiver
    }

    private void unRegisterLoginBroadcast() {
        LocalBroadcastManager mLocalBro = LocalBroadcastManager.getInstance(this);
        mLocalBro.unregisterReceiver(mReceiver);
    }

    private void setLogin() {

        UnicomAccount.getInstance().launchGroupLoginPage(this, new UnicomAccount.UnicomGroupCallback() {
            @Override
            public void onResult(int code, String msg) {

                // On 200, data.userInfo and data.accessTokenInfo are saved through UserInfo and
                // TokenInfo and onNotifi re-reads the table; a missing field throws JSONException,
                // which is only printed. Any other code shows msg as a toast.
                if (code == 200) {
                    try {
                        JSONObject token = new JSONObject(msg);
                        JSONObject data = token.getJSONObject("data");
                        UserInfo.parseJson(data.getJSONObject("userInfo")).save(SwitchAccountActivity.this);
                        TokenInfo.fromJson(data.getJSONObject("accessTokenInfo")).save(SwitchAccountActivity.this);
                        onNotifi();
                        JSONObject userInfo = data.optJSONObject("userInfo");
                        JSONObject accessTokenInfo = data.optJSONObject("accessTokenInfo");

                        String uuid = userInfo.getString("uid");
                        String userMobile = userInfo.getString("mobile");
                        String nickName = userInfo.getString("nickName");
                        String headIco = userInfo.getString("headIco");
                        String access_token = accessTokenInfo.getString("access_token");
                        String refresh_token = accessTokenInfo.getString("refresh_token");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    ToastUtils.showToast(SwitchAccountActivity.this, msg);
                }
            }
        });
    }


    /**
     * Position in recyclerarr of the entry last flagged by a successful switch tap, or -1 for
     * none; rebuilding the list does not reset it.
     */
    int index = -1;



    /**
     * Same rebuild as onResume, run after a login and from user_Delete. When a row repeats an
     * earlier uid, it deletes and reinserts that uid and returns at once, leaving the rebuild to
     * the onNotifi run inside user_Delete.
     */
    protected void onNotifi() {
        //查询所获取到的数据库cursor映射
        Cursor cursor = db.query("user", null, null, null, null, null, null);

        if (cursor.moveToFirst()) {

            // Cleared only when rows exist.
            recyclerarr.clear();
            do {
                SwitchInfo switchInfo = new SwitchInfo();
                String phoneFlag = cursor.getString(cursor.getColumnIndex("phone"));
                String nickNameFlag = cursor.getString(cursor.getColumnIndex("nickName"));
                String headIcoFlag = cursor.getString(cursor.getColumnIndex("headIco"));
                String uidFlag = cursor.getString(cursor.getColumnIndex("uid"));
                String access_tokenFlag = cursor.getString(cursor.getColumnIndex("access_token"));
                String refresh_tokenFlag = cursor.getString(cursor.getColumnIndex("refresh_token"));

                switchInfo.setPhone(phoneFlag);
                switchInfo.setUid(uidFlag);
                switchInfo.setHeadIcon(headIcoFlag);
                switchInfo.setNickName(nickNameFlag);
                switchInfo.setToken(access_tokenFlag);
                switchInfo.setRefreshToken(refresh_tokenFlag);

                //判断集合中是否已有UID相同的值
                for (int i = 0; i < recyclerarr.size(); i++) {
                    if (recyclerarr.get(i).getUid().equals(uidFlag)) {
                        LogUtils.d(LogTags.TAG,"111111111");
                        //如果有，则删除库中原有值，用新拿到的值添加至数据库
                        user_Delete(uidFlag);

                        user_inSert(phoneFlag, nickNameFlag, headIcoFlag, uidFlag, access_tokenFlag, refresh_tokenFlag);

                        // Returns without flagging, reversing or building an adapter in this call.
                        return;
                    } else {
                        LogUtils.d(LogTags.TAG,"00000000000000");

                    }

                }

                recyclerarr.add(switchInfo);
            } while (cursor.moveToNext());
        } else {
            // An empty table starts the account logout: on 200 the cached user and token info are
            // cleared, the activity finishes and the login page opens; otherwise msg is toasted.
            // The code after this branch still runs and builds an adapter over the unchanged list.
            UnicomAccount.getInstance().logout(new UnicomAccount.LogoutCallback() {
                @Override
                public void onResult(int code, String msg) {

                    if (code == 200) {

                        //清空数据缓存
                        UserInfo.clear(SwitchAccountActivity.this);
                        TokenInfo.clear(SwitchAccountActivity.this);

                        finish();
                        setLogin();
                    } else {
                        ToastUtils.showToast(SwitchAccountActivity.this, msg);
                    }
                }
            });

        }

        //实体遍历
        if(isLogin==1){
            // Same flag rule as onResume: with isLogin 1 the last row read is flagged, and the
            // reverse puts it first.
            if(recyclerarr.size()>0) {
                //标记最后一个账号
                recyclerarr.get(recyclerarr.size() - 1).setEdit(true);
            }
        }

        //反转集合
        Collections.reverse(recyclerarr);
        LogUtils.d(LogTags.TAG,"数据打印"+recyclerarr);
        // Replaces the adapter held in switchAccountAdapter, so callers that reach this through
        // user_Delete work on the new one afterwards.
        switchAccountAdapter = new SwitchAdapter(recyclerarr, this);

        switchRecycler.setLayoutManager(new LinearLayoutManager(SwitchAccountActivity.this));

        switchAccountAdapter.setAccountListener(new SwitchAdapter.OnAccountClickListener() {
            @Override
            public void onAccountClick(View view, int position, String phoneFlag, String nickNameFlag, String headIcoFlag, String access_tokenFlag, String refresh_tokenFlag, String uidSwitch) {
                String token = refresh_tokenFlag;
                // Same switch flow as in onResume, except that it toasts the tapped position and,
                // on a non-200 body code, opens the login page without refreshing the adapter.
                UnicomAccount.getInstance().switchToken(token, new UnicomAccount.RefreshTokenCallback() {
                    @Override
                    public void onResult(int code, String msg) {
                        try {
                            JSONObject jsonObject = new JSONObject(msg);
                            int bodyCode = jsonObject.getInt("code");
                            if (bodyCode == 200) {
                                //点击编辑状态，切换效果
                                if (index == -1) {

                                    recyclerarr.get(position).setEdit(true);
                                    index = position;

                                } else {

                                    int indexs = position;
                                    if (index == indexs) {
                                        for (SwitchInfo ls : recyclerarr) {
                                            ls.setEdit(false);
                                        }
                                        index = -1;
                                    } else if (index != indexs) {
                                        for (SwitchInfo ls : recyclerarr) {
                                            ls.setEdit(false);
                                        }
                                        recyclerarr.get(position).setEdit(true);
                                        index = position;
                                    }
                                }

                                ToastUtils.showToast(SwitchAccountActivity.this, position + "");

                                if(isLogin==1) {
                                    if(recyclerarr.size()>0) {

                                        //标记最后一个账号
                                        recyclerarr.get(recyclerarr.size() - 1).setEdit(true);
                                    }}

                                JSONObject data = jsonObject.getJSONObject("data");
                                String token = data.getString("access_token");
                                String refreshToken = data.getString("refresh_token");
                                //删除重复数据
                                user_Update(uidSwitch, token, refreshToken);
                                if (recyclerarr.size() > 1) {
                                    user_Delete(uidSwitch);
                                    //向数据库添加数据
                                    user_inSert(phoneFlag, nickNameFlag, headIcoFlag, uidSwitch, token, refreshToken);
                                }
                                finish(bodyCode, null);
                            } else {
                                setLogin();

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                });

            }
        });

        switchAccountAdapter.setEditListener(new SwitchAdapter.OnEditListener() {
            @Override
            public void onEditClick(View view, int position, String phoneFlag, String uidSwitch) {
                setPop(view, "确认删除账号？", "删除账号" + phoneFlag + "后系统将忘记此账号，再次使用该账号需要重新登录",uidSwitch,position);
                //刷新适配器
                switchAccountAdapter.notifyDataSetChanged();
            }
        });

        switchRecycler.setAdapter(switchAccountAdapter);

    }

    /**
     * The popup shown last; each setPop overload replaces it, and the button handlers dismiss
     * whatever it holds when they run.
     */
    PopupWindow pop;
    /**
     * Login state read from the isLogin preference in onResume; 1 turns on flagging of the last
     * row.
     */
    private int isLogin;
    private void setPop(View view, String title, String msg) {

        View dialog = LayoutInflater.from(this).inflate(R.layout.layout_my_dialog, null);
        LinearLayout busy = dialog.findViewById(R.id.pop_all);
        TextView titles = dialog.findViewById(R.id.pop_title);
        TextView message = dialog.findViewById(R.id.pop_message);
        Button cancel = dialog.findViewById(R.id.pop_cancel);
        Button dete = dialog.findViewById(R.id.pop_determine);
        titles.setText(title);
        message.setText(msg);
        // Here pop_cancel, labelled 退出登录, performs the logout, while pop_determine, labelled 再考虑下,
        // only closes the popup.
        cancel.setText("退出登录");
        dete.setText("再考虑下");

        dete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bgAlpha(1f);
                pop.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // On 200 the cached UserInfo and TokenInfo are cleared, full alpha restored, the
                // popup closed and the activity finished without a result; on failure msg is shown
                // and the popup stays open.
                UnicomAccount.getInstance().logout(new UnicomAccount.LogoutCallback() {
                    @Override
                    public void onResult(int code, String msg) {

                        if (code == 200) {

                            //清空数据缓存
                            UserInfo.clear(SwitchAccountActivity.this);
                            TokenInfo.clear(SwitchAccountActivity.this);

                            bgAlpha(1f);
                            pop.dismiss();
                            finish();
                        } else {
                            ToastUtils.showToast(SwitchAccountActivity.this, msg);

                        }
                    }
                });




            }
        });

        pop = new PopupWindow();
        pop.setContentView(dialog);
        pop.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        pop.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        //设置圆角颜色边框
        int StrokeColor = Color.parseColor("#FFF7F8FA");//边框
        int FillColor = Color.parseColor("#FFFFFF");//内部填充
        GradientDrawable gd = new GradientDrawable();//创建drawable
        gd.setColor(FillColor);
        gd.setCornerRadius(32);
        gd.setStroke(1, StrokeColor);
        // shape is GradientDrawable.RECTANGLE, so the corner radius in raw pixels applies.
        gd.setShape(shape);
        busy.setBackground(gd);//背景颜色

        // Focusable together with outside-touchable lets a tap outside close the popup, and the
        // dismiss listener restores full window alpha on that path too.
        pop.setOutsideTouchable(true);
        pop.setFocusable(true);

        // The window is dimmed to half alpha first; the popup is anchored to the bottom, shifted
        // 20 px right and 900 px up.
        bgAlpha(0.5f);
        pop.showAtLocation(view, Gravity.BOTTOM, 20, 900);


        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                bgAlpha(1f);
            }
        });

    }
    private void setPop(View view, String title, String msg,String uidSwitch ,int position) {

        View dialog = LayoutInflater.from(this).inflate(R.layout.layout_my_dialog, null);
        LinearLayout busy = dialog.findViewById(R.id.pop_all);
        TextView titles = dialog.findViewById(R.id.pop_title);
        TextView message = dialog.findViewById(R.id.pop_message);
        Button cancel = dialog.findViewById(R.id.pop_cancel);
        Button dete = dialog.findViewById(R.id.pop_determine);
        titles.setText(title);

        // Here pop_cancel, labelled 删除账号, deletes the account, while pop_determine, labelled 取消,
        // only closes the popup.
        cancel.setText("删除账号");
        dete.setText("取消");

        // 创建一个 SpannableString
       SpannableString spannableString = new SpannableString(msg);

// 设置要设置颜色的文字范围和颜色（第 4 到第 15 个字符）

       int start = 4;
       // Start 4 skips the four characters 删除账号 that open msg, and end 15 colors the next 11
       // characters, which are exactly phoneFlag when it is 11 characters long; a phoneFlag of
       // another length is colored only in part or together with the text after it.
       int end = 15;
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF900D")), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

// 将 SpannableString 设置为 message 的文本
        message.setText(spannableString);


        dete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bgAlpha(1f);
                pop.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Deleting the flagged entry also starts an asynchronous logout: on 200 it clears
                // cached info, finishes and opens the login page, and on failure it opens the
                // login page.
                if(recyclerarr.get(position).isEdit()){
                    UnicomAccount.getInstance().logout(new UnicomAccount.LogoutCallback() {
                        @Override
                        public void onResult(int code, String msg) {

                            if (code == 200) {

                                //清空数据缓存
                                UserInfo.clear(SwitchAccountActivity.this);
                                TokenInfo.clear(SwitchAccountActivity.this);

                                bgAlpha(1f);
                                pop.dismiss();
                                finish();
                                setLogin();
                            } else {
                                setLogin();

                            }
                        }
                    });
                }


                // The row is deleted right away, without waiting for any logout result;
                // user_Delete runs onNotifi, which can replace switchAccountAdapter, so the
                // refresh and editMode reset below use the adapter the field holds by then, and
                // the button returns to 编辑.
                user_Delete(uidSwitch);
                switchAccountAdapter.notifyDataSetChanged();
                bgAlpha(1f);
                pop.dismiss();
                swtichEdit.setText("编辑");
                swtichEdit.setTextColor(Color.parseColor("#999999"));
                switchAccountAdapter.editMode = false;

            }
        });

        pop = new PopupWindow();
        pop.setContentView(dialog);
        pop.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        pop.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        //设置圆角颜色边框
        int StrokeColor = Color.parseColor("#FFF7F8FA");//边框
        int FillColor = Color.parseColor("#FFFFFF");//内部填充
        GradientDrawable gd = new GradientDrawable();//创建drawable
        gd.setColor(FillColor);
        gd.setCornerRadius(28);
        gd.setStroke(1, StrokeColor);
        gd.setShape(shape);
        busy.setBackground(gd);//背景颜色

        pop.setOutsideTouchable(true);
        pop.setFocusable(true);

        bgAlpha(0.5f);
        pop.showAtLocation(view, Gravity.BOTTOM, 20, 900);


        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                bgAlpha(1f);
            }
        });

    }
    /**
     * Changes the alpha of the whole activity window, 0.5 while a popup is up and 1 to restore;
     * setAttributes has to be called again for the changed params to take effect.
     */
    private void bgAlpha(float alpha) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = alpha;
        getWindow().setAttributes(params);
    }

}
