/*
 * Hosts the app's single content container and sets up shared state before the first fragment
 * appears. onCreate clears observers left on three shared singletons, styles the status bar and
 * drops saved fragment state. It then registers the update downloader and a network callback,
 * loads or creates the key string kept in SharedPreferences, and shows the launch fragment. Back
 * presses go to the visible fragment when it implements BackListener, and onDestroy undoes both
 * registrations.
 */
package com.zennelia.chinaunicom.wxh;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.ui.LaunchFragment;
import app.ui.NetworkChangeCallback;

import app.data.AccountObservable;
import app.data.MinorChangeNotifier;
import app.model.NetworkMonitor;

import app.login.UpdateDownloader;

import app.listener.BackListener;

import app.util.CryptoUtil;
import app.util.RandomUtil;

public class MainActivity extends AppCompatActivity {
    Fragment homeFragment;
    Fragment currentFragment;
    WxhApplication app;
    NetworkChangeCallback callback;
/**
 * When true, onCreate installs a StrictMode VM policy that logs leaked SQLite or closable objects
 * and then kills the process.
 */
private static  boolean debugMode =false;
    /**
     * Reuses a single LaunchFragment instance: the first call adds it under the tag
     * "titlefragment", and later calls only show it. commitAllowingStateLoss lets the transaction
     * go through even after the activity's state has been saved.
     */
    private void showTitleFragment() {
        if (homeFragment == null) {
            homeFragment = new LaunchFragment();
        }
        if (!homeFragment.isAdded()) { // 先判断Fragment是否已经添加
            getSupportFragmentManager().beginTransaction().add(R.id.main_content, homeFragment, "titlefragment").commitAllowingStateLoss();
        } else {
            getSupportFragmentManager().beginTransaction().show(homeFragment).commitAllowingStateLoss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The field is refreshed on every press, so it holds whatever fragment fills main_content
        // at that moment. With no fragment there, or one without BackListener, the activity
        // finishes.
        currentFragment = getSupportFragmentManager().findFragmentById(R.id.main_content);

        if (currentFragment instanceof BackListener) {
            ((BackListener) currentFragment).onBackPressed();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        app =((WxhApplication)getApplication());
        // Clears every observer on these three singletons before any fragment of this instance
        // registers, so listeners left by an earlier instance are dropped.
        AccountObservable.getInstance().deleteObservers();
        MinorChangeNotifier.getInstance().deleteObservers();
        NetworkMonitor.getInstance().deleteObservers();
         getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);


        // 状态栏颜色修改
        getWindow().setStatusBarColor(getResources().getColor(R.color.transparent));
        // 设置状态栏模式
        if (Build .VERSION.SDK_INT >= Build .VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        if (debugMode) {
            StrictMode.setVmPolicy(
                    new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects().detectLeakedClosableObjects().penaltyLog().penaltyDeath().build());
        }

       // The saved fragment state is removed before super.onCreate, which is where AppCompat would
       // restore it, so old fragments are not recreated. The launch fragment is added fresh below.
       if (savedInstanceState != null) {

         savedInstanceState.remove("android:support:fragments");
       }
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main);

        // The registrations here are undone in onDestroy.
        UpdateDownloader.init(this);
        UpdateDownloader.register(this);
            // The callback is kept in a field so onDestroy can unregister the same instance. The
            // request below carries only the builder's default capabilities.
            callback = new NetworkChangeCallback();
            NetworkRequest request = new NetworkRequest.Builder().build();
            ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager != null) {
                manager.registerNetworkCallback(request, callback);
            }
             SharedPreferences sharedPreferences = getSharedPreferences("wxh", Context.MODE_PRIVATE);

            // The default is the empty string, so a missing key and a stored empty value both take
            // the generation branch.
            String desIv_Base64 = sharedPreferences.getString("id","");

               String desStr ="";
               if (desIv_Base64.isEmpty()){
                   // The key is 8 random characters. The stored form is their Base64 encoding with
                   // NO_WRAP, so no trailing newline is saved.
                   desStr = RandomUtil.randomString(8);
                      desIv_Base64 =android.util.Base64.encodeToString(desStr.getBytes(),Base64.NO_WRAP);
                   String phoneNo = sharedPreferences.getString("phoneno", "");
                   String validMsg = sharedPreferences.getString("validmsg", "");
                   //如果存在原来的就要更新密钥
                 if (!phoneNo.isEmpty()){
                         // Runs only when a phone number is already stored: both stored values are
                         // rewritten through CryptoUtil.encrypt with the new key, and validMsg is
                         // encrypted even if it is empty.
                         phoneNo = CryptoUtil.encrypt(phoneNo, desStr);
                         validMsg = CryptoUtil.encrypt(validMsg, desStr);
                         sharedPreferences.edit().putString("phoneno", phoneNo).commit();
                         sharedPreferences.edit().putString("validmsg", validMsg).commit();
                 }
                   // commit writes synchronously, so the new key is persisted before setIv and
                   // before the launch fragment is shown.
                   sharedPreferences.edit().putString("id",desIv_Base64).commit();
               }
               else
               {
                   // Decoding reverses the encoding used when the key was generated, giving back
                   // the same 8 characters.
                   desStr = new  String(Base64.decode(desIv_Base64, Base64.NO_WRAP));
     }
        // Both branches end here, so the application always holds a key by the time the launch
        // fragment is shown.
        app.setIv(desStr);

        showTitleFragment();
    }
    @Override
    protected void onDestroy() {
        UpdateDownloader.unregister(this);
        // Unregisters the callback instance stored in onCreate, with the same null guard on the
        // manager.
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            manager.unregisterNetworkCallback(callback);
        }


        super.onDestroy();
    }

    //  不要在 Activity 的 onPause( 方法里面释放 SDK 资源,onPause( 方法在 Activity 暂停时会被调用,不会只在退出时会被调用;
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
