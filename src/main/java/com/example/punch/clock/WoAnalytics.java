/*
 * Collects app, page and custom events as JSON records and uploads them encrypted to a log server.
 * init encrypts the app ID with the native static key, then on the single worker thread fetches a
 * dynamic key and records an app-open event. Each tracking call merges BaseField data with common
 * fields, wraps the result in a PunchEvent, adds it to a bounded queue and schedules a drain on
 * that worker. The drain fetches a key when none is held, encrypts each record with it, posts it
 * and acts on the server's result code.
 */
package com.example.punch.clock;

import android.content.Context;
import android.text.TextUtils;

import com.example.punch.EncryptUtils;
import com.example.punch.clock.bean.BaseField;
import common.NetworkHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class WoAnalytics{
    private final static String TAG= WoAnalytics.class.getSimpleName();
    private static volatile WoAnalytics INSTANCE;
    /**
     * Bounded to 100 records; the capacity is a compile-time static final constant, so it is
     * already set here although it is declared below.
     */
    private ArrayBlockingQueue<PunchEvent> eventQueue = new ArrayBlockingQueue<>(MAX_QUEUE_SIZE);
    private final static int MAX_QUEUE_SIZE = 100;
    private String appID;
    private BaseField mBaseField;
    private String preassemble;
    /**
     * Set by appOpenEvent; unInit reports the time elapsed since then, or since the epoch if
     * appOpenEvent never ran.
     */
    private long appOpenTime;
    /**
     * One shared start time each for pages and events, so endPage and endEvent measure only from
     * the latest startPage or startEvent call.
     */
    private long startPageTime;
    private long startEventTime;
    private Context mContext;
    /**
     * Keyed by the full class name, so two live instances of the same page class share one entry.
     */
    private Map<String,Long> pageOncreateTime = new HashMap<>();
    private String telecomOper;
    private String uid;
    /**
     * All key fetches and uploads run on this one thread, so they never overlap and dynamicKey is
     * only written from it.
     */
    private ExecutorService executor;
    /**
     * Values of the reply's "code" field that the drain acts on; any other value leaves the record
     * at the head of the queue.
     */
    private final static String LOG_RESULT_SUCCESS = "0";
    private final static String LOG_RESULT_WRONG_KEY = "1";
    private final static String LOG_RESULT_ILLEGAL_EVENT = "4";
    private String dynamicKey;
    private static boolean isOnline = true;
    public static String  getKeyUrl(){
        String keyUrl="";
        if(isOnline){
            keyUrl="https://log.example/user/log/getKey";
        }else{
            keyUrl="http://203.0.113.10:3180/user/log/getKey";
        }
        return keyUrl;
    }
    public static String getPunchUrl() {
        String punchUrl="";
        if(isOnline){
            punchUrl="https://log.example/user/log/uploadPoint";
        }else {
            punchUrl="http://203.0.113.10:3180/user/log/uploadPoint";
        }
        return punchUrl;
    }

    /**
     * Fetched from native code when the class loads; if it is null, init skips encrypting the app
     * ID and with it the initial key fetch and app-open event.
     */
    private final static String staticKey = EncryptUtils.getStaticKey();
    private String cipherAppId;

    WoAnalytics() {
        executor = Executors.newSingleThreadExecutor();
    }

    public static WoAnalytics getInstance() {
        if (INSTANCE == null) {
            synchronized (WoAnalytics.class) {
                if (INSTANCE == null) {
                    INSTANCE = new WoAnalytics();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Posts the encrypted app ID, reads "dynSecret" from the reply and decrypts it with the static
     * key; any failure is printed and leaves dynamicKey unchanged.
     */
    private void getKey(String cipherAppId) {
        JSONObject jsonObj = new JSONObject();

        try {
            jsonObj.put("appId", cipherAppId);
            String result = HttpPoster.postJson(getKeyUrl(), jsonObj.toString());

            JSONObject jsonObject = new JSONObject(result);
            String cipherDynamicKey = jsonObject.optString("dynSecret", "");
            this.dynamicKey = ThreeDES.decryptThreeDESECB(cipherDynamicKey, staticKey);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Without init, mBaseField is null and a record with empty content is still queued and sent.
     */
    private void onEventType(String eventType,String event,String pageName, Map extraParams ){
        try {
            JSONObject jsonObject = null;
            if (mBaseField!=null){
                jsonObject = mBaseField.parseJsonObject();
                jsonObject.put("ad",appID);
                jsonObject.put("ea",event);
                jsonObject.put("ud",uid);
                jsonObject.put("ct","android");
                jsonObject.put("pm",preassemble);
                jsonObject.put("cp",pageName);
                jsonObject.put("udd", UserInfo.load(mContext).getUid());
                jsonObject.put("ett", TextUtils.isEmpty(eventType) ? "" :eventType);
                jsonObject.put("et",extraParams!=null? new JSONObject(extraParams):new JSONObject());
                // The operator is reported only for a logged-in user, meaning a non-empty uid from
                // UserInfo.
                if(UserInfo.load(mContext).getUid().length()<=0){
                    jsonObject.put("to", "");
                }else {
                    jsonObject.put("to", NetworkHelper.getTelecomOperator(mContext));
                }
                AppLogger.logInfo(TAG,"appOpen"+jsonObject);
            }
            PunchEvent punchEvent = new PunchEvent(System.currentTimeMillis(), jsonObject != null ? jsonObject.toString() : "");
            // offer returns false and the record is lost once 100 records are already waiting.
            eventQueue.offer(punchEvent);
            // Each call schedules its own drain; the worker runs tasks one by one, so a later
            // drain may find the queue already emptied and return at once.
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // peek keeps the record at the head until a decision: "0" or "4" removes it,
                    // "1" clears the key so the next pass fetches a new one and retries the same
                    // record, and an empty result drops it and ends this drain. For example, with
                    // A and B queued, A answering "1" then "0" is sent twice and removed, and B
                    // answering "" is dropped and stops the loop.
                    while (!eventQueue.isEmpty()) {
                        PunchEvent ev = eventQueue.peek();
                        String uploadResult = uploadPoint(ev);
                        if (TextUtils.isEmpty(uploadResult)) {
                            eventQueue.poll();
                            break;
                        } else if (LOG_RESULT_SUCCESS.equals(uploadResult) || LOG_RESULT_ILLEGAL_EVENT.equals(uploadResult)) {
                            eventQueue.poll();
                        } else if (LOG_RESULT_WRONG_KEY.equals(uploadResult)) {
                            dynamicKey = null;
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the same record as onEventType plus the "dr" duration in milliseconds, and drains the
     * queue the same way.
     */
    private void onEventObject(String eventType, String event, String pageName, long duration, Map extraParams) {
        try {
            JSONObject jsonObject = null;
            if (mBaseField != null) {
                jsonObject = mBaseField.parseJsonObject();
                jsonObject.put("ad",appID);
                jsonObject.put("dr", duration);
                jsonObject.put("ea", event);
                jsonObject.put("ud", uid);
                jsonObject.put("cp", pageName);
                jsonObject.put("ct", "android");
                jsonObject.put("pm", preassemble);
                jsonObject.put("udd", UserInfo.load(mContext).getUid());
                jsonObject.put("ett", TextUtils.isEmpty(eventType)? "" : eventType);
                jsonObject.put("et", extraParams != null ? new JSONObject(extraParams) : new JSONObject());
                AppLogger.logInfo(TAG, "appClose" + jsonObject);
                if (UserInfo.load(mContext).getUid().length() <= 0) {
                    jsonObject.put("to", "");
                } else {
                    jsonObject.put("to", NetworkHelper.getTelecomOperator(mContext));
                }
            }
            PunchEvent punchEvent = new PunchEvent(System.currentTimeMillis(), jsonObject != null ? jsonObject.toString(): "");
            eventQueue.offer(punchEvent);
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    while (!eventQueue.isEmpty()) {
                        PunchEvent ev = eventQueue.peek();
                        String uploadResult = uploadPoint(ev);
                        if (TextUtils.isEmpty(uploadResult)) {
                            eventQueue.poll();
                            break;
                        } else if (LOG_RESULT_SUCCESS.equals(uploadResult) || LOG_RESULT_ILLEGAL_EVENT.equals(uploadResult)) {
                            eventQueue.poll();
                        } else if (LOG_RESULT_WRONG_KEY.equals(uploadResult)) {
                            dynamicKey = null;
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the encrypted app ID, the event time and the record encrypted with the current dynamic
     * key; any exception, such as a missing key, a failed post or a non-JSON reply, yields "", as
     * does a reply without "code".
     */
    private String realUploadPoint(PunchEvent punchEvent) {

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("appId", cipherAppId);
            jsonObject.put("logTime", punchEvent.getTimestamp());
            String punchLog = punchEvent.getContent();
            jsonObject.put("pointLog", ThreeDES.encryptThreeDESECB(punchLog, dynamicKey));
            String result = HttpPoster.postJson(getPunchUrl(), jsonObject.toString());

            JSONObject json = new JSONObject(result);
            AppLogger.logInfo(TAG,"jsonObject...:"+json.toString());
            return json.optString("code");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * A key is fetched only when none is held, that is on first use or after code "1"; if that
     * fetch fails, encryption in realUploadPoint fails and the record is dropped.
     */
    private String uploadPoint(PunchEvent punchEvent) {
        /**
         * 第一步：验证是否有动态key
         */
        if (TextUtils.isEmpty(this.dynamicKey)) {
            getKey(cipherAppId);
        }

        return realUploadPoint(punchEvent);
    }

    public void crash(Context context, Map extraParams) {
        onEventType("close","crash",context.getClass().getSimpleName(), extraParams);
    }

    public void appOpenEvent(Context context) {
        appOpenTime = System.currentTimeMillis();
        onEventType("open","appOpen",context.getClass().getSimpleName(),null);
    }

    /**
     * Duration runs from the last startEvent; eventId becomes the event name and the page is left
     * empty.
     */
    public void endEvent(Context context,String eventId) {
        long duration = System.currentTimeMillis()-startEventTime;
        onEventObject(null,eventId,"",duration,null);
    }

    public void endPage(Context context,String pageName) {
        long duration = System.currentTimeMillis()-startPageTime;
        onEventObject(null,null,pageName,duration,null);
    }

    /**
     * Fields are set on the caller thread before the task is queued, so the worker sees
     * mBaseField, cipherAppId and appID; events tracked before init carry empty content.
     */
    public void init(final Context context,String appID) {
        this.mContext = context;

        mBaseField =new BaseField(context);

        try {
            if (staticKey != null) {
                this.cipherAppId = ThreeDES.encryptThreeDESECB(appID, staticKey);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        AnalyticsInitializer.getInstance().init(mContext);
        this.appID = appID;

        // The key fetch runs before appOpenEvent on the worker, and the app-open drain is queued
        // behind this task, so it normally finds a key already held.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (cipherAppId != null) {
                    getKey(cipherAppId);
                    appOpenEvent(context);
                    AppLogger.logDebug(TAG, "Get dynamic key success!");
                }
            }
        });
    }

    /**
     * This public overload routes to onEventType, producing a record without a duration that is
     * tagged with the context's class name.
     */
    public void onEventObject(String eventType,String event,Map extraParams,Context context){
        onEventType(eventType,event,context.getClass().getSimpleName(),extraParams);
    }

    /**
     * Pairs with pageOnDestroyed, which reports the time between the two as an appClose record; a
     * destroy without a matching create sends nothing.
     */
    public void pageOnCreated(Context context) {
        if(context!=null){
            pageOncreateTime.put(context.getClass().getName(),System.currentTimeMillis());
        }
    }

    public void pageOnDestroyed(Context context,Map extraParams) {

        if(context!=null&&pageOncreateTime.containsKey(context.getClass().getName())){
            long time = pageOncreateTime.get(context.getClass().getName());
            // For example, created at 1,000,000 ms and destroyed at 1,004,500 ms gives a duration
            // of 4,500 ms; the entry is removed, so each create is measured once.
            long duration = System.currentTimeMillis()-time;
            pageOncreateTime.remove(context.getClass().getName());
            onEventObject("close","appClose",context.getClass().getSimpleName(),duration,extraParams);
        }

    }

    public void setChannelName(String channelName) {
        this.preassemble = channelName;
    }

    public void setLogEnabled(boolean enabled) {
        AppLogger.setEnabled(enabled);
    }

    public void setUId(String uid){this.uid = uid;}

    public void startEvent(Context context,String eventId) {
        startEventTime = System.currentTimeMillis();
    }

    public void startPage(Context context,String pageName) {
       startPageTime = System.currentTimeMillis();
    }

    /**
     * Reports appClose with the time since appOpenEvent.
     */
    public void unInit(Context context, Map extraParams) {
        long duration = System.currentTimeMillis() - appOpenTime;
        onEventObject("close","appClose",context.getClass().getSimpleName(),duration,null);
    }
}
