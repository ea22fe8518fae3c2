/*
 * Holds process-wide state that the activity and receivers read and write: the main number, a
 * lazily created list of cached sub numbers, the device's SIM subscriptions, account and package
 * details, and the key string set by MainActivity. Lookup helpers scan the sub-number and
 * subscription lists in order, and the menu builders turn those lists into label arrays. onCreate
 * installs the crash handler, initialises the account, analytics and messaging SDKs, and registers
 * lifecycle callbacks that count started activities.
 */
package com.zennelia.chinaunicom.wxh;

import android.app.Activity;
import android.app.Application;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.telephony.SubscriptionInfo;
import android.widget.Toast;

import app.crash.CrashHandler;

import cn.wo.account.UnicomAccount;

import com.example.punch.clock.WoAnalytics;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.model.ProductPackage;
import app.model.CacheEntry;

import java.util.ArrayList;

public class WxhApplication extends Application {
    private String certNumber;
    private String certName;
    private String mainNumber;
    private ArrayList<CacheEntry> subNumbers;

    private  int simSlot;
    private  int queryInterval;

    /**
     * Matches on the seqNo string, not on list position, and returns the first matching entry's
     * number or null.
     */
    public String getNumberByIndex(String index)
    {
        for (CacheEntry entry:getSubNumbers())
        {
            if (entry.getSeqNo().equals(index))
            {
                return entry.getNumber();
            }
        }
        return  null;
    }
    /**
     * Uses an exact string match on the number and returns the first matching entry or null.
     */
    public CacheEntry findSubByNumber(String number)
    {
        for (CacheEntry entry:getSubNumbers())
        {
            if (entry.getNumber().equals(number))
            {
                return entry;
            }
        }
        return  null;
    }

    /**
     * Returns 0 for the main number, the matching sub entry's seqNo parsed as an int, or else -1.
     * It also returns -1 whenever no main number is set, even if a sub entry would match. Example:
     * with main "A" and a sub entry with seqNo "2" and number "B", "A" gives 0 and "B" gives 2. A
     * seqNo that is not numeric makes parseInt throw NumberFormatException.
     */
    public int indexOfSubNumber(String number)
    {
        if (this.mainNumber == null)
        {
            return -1;
        }
          if (this.mainNumber.equals(number))
          {
              return 0;
          }
          for (CacheEntry entry:getSubNumbers())
          {
              if (entry.getNumber().equals(number))
              {
                 return  Integer.parseInt(entry.getSeqNo());

              }
          }
       return  -1;
    }
    public ArrayList<CacheEntry> getSubNumbers()
    {
        if (subNumbers == null) {
            subNumbers = new ArrayList<CacheEntry>();
        }
        return  subNumbers;
    }

    /**
     * Finds the entry whose seqNo matches and returns the one after it, wrapping from the last
     * entry to the first. Example: with seqNos 1, 2, 3, passing "3" yields the entry with seqNo
     * "1", and a single-entry list yields that same entry. Returns null when nothing matches or
     * the list is empty.
     */
    public CacheEntry getNextSubNumber(String seqNo) {
        for (int i = 0; i < getSubNumbers().size(); ++i) {
            // The field can be used directly here because the loop condition already called
            // getSubNumbers, which creates the list.
            if (subNumbers.get(i).getSeqNo().equals(seqNo)) {
                return subNumbers.get((i == subNumbers.size() - 1 ? 0 : i + 1));
            }
        }

        return null;
    }
    private String actionImage;
    private boolean phoneIdle;

    /**
     * Created on first access, so callers never receive null.
     */
    public ArrayList<SubscriptionInfo> getSubscriptions() {
        if (subscriptions == null) {
            subscriptions = new ArrayList<SubscriptionInfo>();
        }
        return subscriptions;
    }
    private ArrayList<SubscriptionInfo> subscriptions;
    /**
     * Only the start and stop callbacks do anything. activityCount goes up on each start and down
     * on each stop, and the toast appears when the count reaches zero.
     */
    ActivityLifecycleCallbacks lifecycleCallbacks = new ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

        @Override
        public void onActivityDestroyed(Activity activity) {}

        @Override
        public void onActivityPaused(Activity activity) {}

        @Override
        public void onActivityResumed(Activity activity) {}

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

        @Override
        public void onActivityStarted(Activity activity) {
            activityCount++;
        }

        @Override
        public void onActivityStopped(Activity activity) {
            activityCount--;
            if (activityCount == 0) {
                Toast.makeText(WxhApplication.this, "温馨提示：沃小号App已经切换到后台。", Toast.LENGTH_SHORT).show();
            }
        }
    };
    private int activityCount = 0;
    public String getActionImage() {
        return actionImage;
    }

    public String getActionTag() {
        return actionTag;
    }

    public String getActionUrl() {
        return actionUrl;
    }

    public int getActivityCount() {
        return activityCount;
    }

    public String getCertName() {
        return certName;
    }

    public String getCertNumber() {
        return certNumber;
    }

    public Drawable getIcon() {
        return icon;
    }

    private String actionTag;
    private String actionUrl;
    private Drawable icon;


     private int queriesPerDay;


    /**
     * Returns an array of length count+1. Index 0 holds the main-number label, and indexes 1 to
     * count hold the sub labels in list order, each built from seqNo and number. Example: two sub
     * entries give three labels.
     */
    public  String[] buildMenuItems()
    {
        ArrayList<String> subMenus;
        Integer index = 0;
        int count = getSubNumbers().size();
        String [] numbers = new String [count+1];
        subMenus = new ArrayList<>();
        String mainNumber = "主号:"+this.getMainNumber();
        numbers[index] = mainNumber;
        for (CacheEntry entry:getSubNumbers())
        {

            // Pre-increment places the first sub label at index 1, right after the main label.
            numbers[++index] ="小号"+entry.getSeqNo()+":"+entry.getNumber();

        }
        return numbers;

    }




    /**
     * Builds one label per subscription, in list order. Each label shows the slot index and the
     * number, or the display name only when the number is null.
     */
    public  String[] buildSimSlotLabels()
    {
        ArrayList<String> subMenus;
        int count = getSubscriptions().size();
        String [] numbers = new String [count];
        subMenus = new ArrayList<>();
        for (int i = 0;i< getSubscriptions().size();i++)
        {
            SubscriptionInfo info = getSubscriptions().get(i);

            if (info.getNumber ()==null)
            {
                numbers[i] = "卡槽"+info.getSimSlotIndex()+":"+info.getDisplayName();
            }

                else
            {
                 numbers[i] = "卡槽"+info.getSimSlotIndex()+":"+info.getNumber();
            }

        }
        return numbers;

    }
    /**
     * Builds the same labels as buildMenuItems plus one fixed trailing entry, so the array has
     * count+2 elements. Example: with two sub entries, the main label is at 0, the subs at 1 and
     * 2, and the extra entry at 3.
     */
    public  String[] buildMenuWithDeferred()
    {
        ArrayList<String> subMenus;
        Integer index = 0;
        int count = getSubNumbers().size();
        String [] numbers = new String [count+2];
        subMenus = new ArrayList<>();
        String mainNumber = "主号:"+this.getMainNumber();
        numbers[index] = mainNumber;
        for (CacheEntry entry:getSubNumbers())
        {

            numbers[++index] ="小号"+entry.getSeqNo()+":"+entry.getNumber();

        }
        numbers[++index] ="稍后选号";
        return numbers;

    }

    public void setQueriesPerDay(int queriesPerDay) {
        this.queriesPerDay = queriesPerDay;
    }

    private String pendingNumber;

    public String getPendingNumber() {
        return pendingNumber;
    }

    public int getQueryInterval() {
        return queryInterval;
    }

    public int getQueriesPerDay() {
        return queriesPerDay;
    }

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    private String ticket;

    public ProductPackage getSelectedPackage() {
        return selectedPackage;
    }

    private ProductPackage selectedPackage;
    private String iv;
    private SubscriptionInfo defaultSim;

    public String getIv() {
        return iv;
    }

    public void setCertNumber(String certNumber) {
        this.certNumber = certNumber;
    }

    public int getSimSlot() {
        return simSlot;
    }

    /**
     * Returns the first subscription whose slot index equals slot, or null.
     */
    public SubscriptionInfo findSimBySlot(int slot) {
        for (SubscriptionInfo simInfo : getSubscriptions()) {
            if (simInfo.getSimSlotIndex() == slot) {
                return simInfo;
            }
        }

        return null;
    }
    /**
     * Matches on a suffix: a subscription whose number ends with the given number matches, so a
     * number stored with a longer prefix is still found. Subscriptions with a null number are
     * skipped.
     */
    public SubscriptionInfo findSimByNumber(String number) {
        for (SubscriptionInfo simInfo : getSubscriptions()) {
            if (simInfo.getNumber() != null && simInfo.getNumber().endsWith(number)) {
                return simInfo;
            }
        }

        return null;
    }

    public SubscriptionInfo getDefaultSim() {
        return this.defaultSim;
    }

    public String getMainNumber() {
        return mainNumber;
    }

    public boolean isPhoneIdle() {
        return phoneIdle;
    }

    public void setActionImage(String actionImage) {
        this.actionImage = actionImage;
    }

    public void setActionTag(String actionTag) {
        this.actionTag = actionTag;
    }

    public void setActionUrl(String actionUrl) {
        this.actionUrl = actionUrl;
    }

    public void setCertName(String certName) {
        this.certName = certName;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setIv(String iv) {
        this.iv = iv;
    }

    public void setSimSlot(int simSlot) {
        this.simSlot = simSlot;;
    }

    public void setPhoneIdle(boolean phoneIdle) {
        this.phoneIdle = phoneIdle;
    }



    private String notifyUrl;
    private String notifyCode;

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public String getNotifyCode() {
        return notifyCode;
    }

    /**
     * These values are passed to the SDK initialisations in onCreate. wxAppId is also used to
     * create and register wxApi.
     */
    private static String wxAppId         = "YOUR_WX_APP_ID"; // 与微信注册的AppId保持一致
    private static String unicomAppId     = "YOUR_UNICOM_APP_ID"; // 联通CodeId
    private static String unicomAppSecret = "YOUR_UNICOM_APP_SECRET";
    private static String woAnalyticsKey = "YOUR_WO_ANALYTICS_KEY";

    /**
     * Static, and assigned only in onCreate, so it is null until the application's onCreate has
     * run.
     */
    public static IWXAPI wxApi;

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public void setNotifyCode(String notifyCode) {
        this.notifyCode = notifyCode;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        CrashHandler.getInstance().install(this);

        UnicomAccount.getInstance().init(this, unicomAppId, unicomAppSecret, wxAppId, "", "", "", "https://account.bol.wo.cn", 11);
        WoAnalytics.getInstance().init(this, woAnalyticsKey);

        wxApi = WXAPIFactory.createWXAPI(this, wxAppId, true);
        wxApi.registerApp(wxAppId);

        // Registered in Application.onCreate, before any activity starts, so activityCount counts
        // from the very first onActivityStarted.
        registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    @Override
    public void onLowMemory() {
        // In this class, analytics is uninitialised on low memory, on every trim level and on
        // terminate, but only onCreate ever initialises it.
        WoAnalytics.getInstance().unInit(this, null);
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        wxApi.unregisterApp();
        WoAnalytics.getInstance().unInit(this, null);
        super.onTerminate();
    }

    @Override
    public void onTrimMemory(int level) {
        // Runs for every level passed in, including milder ones such as TRIM_MEMORY_UI_HIDDEN.
        WoAnalytics.getInstance().unInit(this, null);
        super.onTrimMemory(level);
    }

    public void setSelectedPackage(ProductPackage selectedPackage) {
        this.selectedPackage = selectedPackage;
    }

    public void setDefaultSim(SubscriptionInfo defaultSubscription) {
        this.defaultSim = defaultSubscription;
    }
    public void setMainNumber(String mainNumber) {
        this.mainNumber = mainNumber;
    }
    public void setPendingNumber(String pendingNumber) {
        this.pendingNumber = pendingNumber;
    }
    public void onLimitNumChanged(String newValue) {
    }
    public void setQueryInterval(int queryInterval) {
        this.queryInterval = queryInterval;
    }


    public void onLimitMonthChanged(String newValue) {
    }

    public void onOrderEndTimeChanged(String newValue) {
    }

    public void onNumberChanged(String newValue) {
    }
    /**
     * Sets the cached entry's power tag in place; does nothing when the number is not found.
     */
    public void setSubNumberPowerTag(String number,String powerTag)
    {
     CacheEntry subnumber = findSubByNumber(number);
        if (subnumber == null) {
            return;
        }

       subnumber.setPowerTag(powerTag);

    }



    public void onOrderStartTimeChanged(String newValue) {
    }

}
