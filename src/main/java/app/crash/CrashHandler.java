/*
 * Handles uncaught exceptions for the whole process once install(context) has stored a context and
 * registered it as the default handler; uncaughtException needs that context. On a crash it
 * gathers the app version and every readable Build field into extraInfo, then starts a
 * CrashReportTask on the thread pool with that map, the thread, the throwable and the
 * application's main number. It passes the throwable text to UnicomAccount, sleeps three seconds,
 * then kills the process.
 */
package app.crash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.SystemClock;

import cn.wo.account.UnicomAccount;

import com.zennelia.chinaunicom.wxh.WxhApplication;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import app.task.CrashReportTask;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
   private static final String TAG = CrashHandler.class.getSimpleName();
   private static CrashHandler INSTANCE = new CrashHandler();
   private Context context;
   /**
    * Shared with the report task. Keys repeat on each collectDeviceInfo call, so newer values
    * overwrite older ones.
    */
   private Map<String,String> extraInfo = new HashMap();

   private CrashHandler() {
   }

   public static CrashHandler getInstance() {
      return INSTANCE;
   }

   /**
    * Returns the printed stack trace, or "" if writing fails.
    */
   private String stackTraceToString(Throwable throwable) {
      StringWriter stringWriter = new StringWriter();
      PrintWriter printWriter = null;

      String result;
      try {
         printWriter = new PrintWriter(stringWriter);
         throwable.printStackTrace(printWriter);
         printWriter.close();
         result = stringWriter.toString();
      } catch (Exception e) {
         result = "";
      } finally {
         if(printWriter != null) {
            printWriter.close();
         }

      }

      return result;
   }

   public void collectDeviceInfo(Context context) {
      PackageManager packageManager = context.getPackageManager();

      try {
         PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
         if(packageInfo != null) {
            String versionName = packageInfo.versionName;
            if(versionName == null) {
               versionName = "null";
            }

            // Stored as decimal text, so version code 42 becomes "42".
            String versionCode = "" + packageInfo.versionCode;
            this.extraInfo.put("versionName", versionName);
            this.extraInfo.put("versionCode", versionCode);
         }
      } catch (PackageManager.NameNotFoundException e) {
         // version info is optional
      }

      // Reads the static Build fields such as MODEL and MANUFACTURER, keyed by field name;
      // get(null) works because they are static, and fields that throw, including a null value on
      // toString, are left out.
      for(Field field : Build.class.getDeclaredFields()) {
         try {
            field.setAccessible(true);
            this.extraInfo.put(field.getName(), field.get(null).toString());
         } catch (Exception e) {
            // fields that cannot be read are skipped
         }
      }

   }

   public void install(Context context) {
      this.context = context;
      Thread.setDefaultUncaughtExceptionHandler(this);
   }

   @Override
   public void uncaughtException(Thread thread, Throwable throwable) {
      this.collectDeviceInfo(this.context);
      this.stackTraceToString(throwable);
      // The application context must be a WxhApplication, or this cast throws.
      String mainNumber = ((WxhApplication)this.context.getApplicationContext()).getMainNumber();
      (new CrashReportTask(thread, throwable, mainNumber, this.extraInfo)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
      UnicomAccount.getInstance().setCrashInit(this.context, throwable.toString());
      // The sleep gives the report task on the pool up to three seconds before killProcess ends
      // the process; System.exit follows in case killProcess returns.
      SystemClock.sleep(3000L);
      android.os.Process.killProcess(android.os.Process.myPid());
      System.exit(1);
   }
}
