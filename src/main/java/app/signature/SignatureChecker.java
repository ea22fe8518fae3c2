/*
 * Decides whether an installed package is signed by a certificate whose hash equals an expected
 * string. isSignatureMatch loads the package's signatures, and checkSignatures hashes each one's
 * bytes with HashUtils until one matches.
 */
package app.signature;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import util.HashUtils;
import util.Logger;

public class SignatureChecker {
   private static final String TAG = "";

   /**
    * Null signatures or a null expected hash give false; the loop stops at the first matching
    * signature.
    */
   private static boolean checkSignatures(Signature[] signatures, String expectedHash) {
      boolean matched = false;
      if(signatures != null && expectedHash != null) {
         int count = signatures.length;
         int index = 0;

         while(true) {
            if(index >= count) {
               break;
            }

            Signature signature = signatures[index];
            if(expectedHash.equals(HashUtils.hash(signature.toByteArray()))) {
               Logger.debug(TAG, "check pass");
               matched = true;
               break;
            }

            ++index;
         }
      }

      return matched;
   }

   public static boolean isSignatureMatch(Context context, String packageName) {
      // An empty package name gives false without querying the package manager.
      if(TextUtils.isEmpty(packageName)) {
         return false;
      } else {
         PackageInfo packageInfo;
         try {
            // Flag 64 is PackageManager.GET_SIGNATURES, which fills packageInfo.signatures; a
            // package that is not installed gives false.
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 64);
         } catch (PackageManager.NameNotFoundException e) {
            return false;
         }

         return checkSignatures(packageInfo.signatures, "");
      }
   }
}
