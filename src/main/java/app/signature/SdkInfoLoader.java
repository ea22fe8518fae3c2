/*
 * Finds an installed Weibo client that offers the SDK identity service and reads its SDK
 * description. querySdkInfo resolves services for the com.sina.weibo.action.sdkidentity action.
 * For each provider, loadSdkInfo reads weibo_for_sdk.json from that package's assets, consults
 * SignatureChecker and builds an SdkInfo from support_api and authActivityName. The singleton
 * holds the application context, and getSdkInfo repeats the full lookup on every call.
 */
package app.signature;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.json.JSONObject;

import sdk.SdkInfo;
import util.Logger;

public class SdkInfoLoader {
   private static final String TAG = "";
   /**
    * Created lazily inside the synchronized getInstance; later contexts passed in are ignored.
    */
   private static SdkInfoLoader INSTANCE;
   private Context context;
   private SdkInfo sdkInfo;

   private SdkInfoLoader(Context context) {
      // Keeping the application context means the singleton holds no reference to an activity.
      this.context = context.getApplicationContext();
   }

   public static synchronized SdkInfoLoader getInstance(Context context) {
      if(INSTANCE == null) {
         INSTANCE = new SdkInfoLoader(context);
      }

      return INSTANCE;
   }

   /**
    * Returns null for an empty package name, a missing asset, a failed signature check or
    * unparsable JSON; every exception is caught and logged.
    */
   private static SdkInfo loadSdkInfo(Context context, String packageName) {
      if(TextUtils.isEmpty(packageName)) {
         return null;
      } else {
         SdkInfo result = null;
         InputStream stream = null;

         try {
            // CONTEXT_IGNORE_SECURITY allows creating another package's context so its assets can
            // be opened.
            Context packageContext = context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
            byte[] buffer = new byte[4096];
            stream = packageContext.getAssets().open("weibo_for_sdk.json");
            StringBuilder builder = new StringBuilder();

            while(true) {
               // Chunks of up to 4096 bytes are appended until read returns -1, and the whole text
               // is then parsed once.
               int read = stream.read(buffer, 0, 4096);
               if(read == -1) {
                  // Text that was read but fails the signature check exits the loop with result
                  // still null; empty text reaches JSONObject, which throws and is caught below.
                  if(!TextUtils.isEmpty(builder.toString()) && !SignatureChecker.isSignatureMatch(context, packageName)) {
                     break;
                  }

                  JSONObject object = new JSONObject(builder.toString());
                  // support_api defaults to -1 and authActivityName to com.sina.weibo.SSOActivity
                  // when the keys are absent.
                  int supportApi = object.optInt("support_api", -1);
                  SdkInfo info = new SdkInfo();
                  info.setPackageName(packageName);
                  info.setSupportApi(supportApi);
                  String authActivityName = object.optString("authActivityName", "com.sina.weibo.SSOActivity");
                  info.setAuthActivityName(authActivityName);
                  result = info;
                  break;
               }

               builder.append(new String(buffer, 0, read));
            }
         } catch (Exception e) {
            Logger.error(TAG, e.getMessage());
         } finally {
            if(stream != null) {
               try {
                  stream.close();
               } catch (IOException e) {
                  // nothing to do on close failure
               }
            }

         }

         return result;
      }
   }

   public static SdkInfo findSdkInfo(Context context) {
      return querySdkInfo(context);
   }

   private static SdkInfo querySdkInfo(Context context) {
      Intent intent = new Intent("com.sina.weibo.action.sdkidentity");
      intent.addCategory("android.intent.category.DEFAULT");
      List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
      SdkInfo result = null;
      if(services != null && !services.isEmpty()) {
         for(ResolveInfo resolveInfo : services) {
            ServiceInfo serviceInfo = resolveInfo.serviceInfo;
            if(serviceInfo != null && serviceInfo.applicationInfo != null
                  && !TextUtils.isEmpty(serviceInfo.packageName)) {
               String packageName = resolveInfo.serviceInfo.packageName;
               SdkInfo info = loadSdkInfo(context, packageName);
               // A later provider with valid info replaces an earlier one, so the last valid
               // result wins unless an official package is reached first.
               if(info != null) {
                  result = info;
               }

               // the official Weibo clients end the search
               if("com.sina.weibo".equals(packageName) || "com.sina.weibog3".equals(packageName)) {
                  return result;
               }
            }
         }

         return result;
      }

      return result;
   }

   /**
    * No caching: each call queries the package manager and reads assets again, then stores the
    * latest result.
    */
   public synchronized SdkInfo getSdkInfo() {
      this.sdkInfo = findSdkInfo(this.context);
      return this.sdkInfo;
   }
}
