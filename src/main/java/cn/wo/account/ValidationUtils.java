/*
 * Static helpers for checking password, phone, email and user name formats, turning a comma list
 * of bit positions into a mask, producing a random 8-digit code, and converting dp to pixels.
 */
package cn.wo.account;

import android.content.Context;
import android.text.TextUtils;

import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ValidationUtils {
    public static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5F);
    }

    static boolean isValidPassword(String password) {
        if (TextUtils.isEmpty(password)) {
            return false;
        } else if (password.length()<8 || password.length()>20) {
            return false;
        }

        return true;
    }

    static boolean isValidPhone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return false;
        } else if (phone.length() != 11) {
            return false;
        } else {
            // Eleven digits starting with 1, whose second digit is 3 to 9.
            Pattern p = Pattern.compile("^1([3-9][0-9])\\d{8}$");
            Matcher m = p.matcher(phone);
            return m.find();
        }
    }

    static boolean isValidEmail(String email) {
        if (TextUtils.isEmpty(email)) {
            return false;
        }
        Pattern pattern = Pattern.compile("^[A-Za-z\\d]+([-_.][A-Za-z\\d]+)*@([A-Za-z\\d]+[-.])+[A-Za-z\\d]{2,4}$");
        Matcher matcher = pattern.matcher(email);
        return matcher.find();
    }

    static int parseFlagBits(String str) {
        if (TextUtils.isEmpty(str)) {
            return 0;
        }

        String[] splitArr = str.split(",");

        int flagBits = 0;
        for (int i = 0; i < splitArr.length; i++) {
            // Each entry is a bit position, e.g. "0,2" gives 1 | 4 = 5; a non-numeric or
            // space-padded entry throws NumberFormatException, and positions of 32 or more wrap
            // because shifts use only the low five bits.
            flagBits |= 1 << (Integer.parseInt(splitArr[i]));
        }
        return flagBits;
    }

    static boolean isValidUsername(String userName) {
        if (TextUtils.isEmpty(userName)) {
            return false;
        } else if (userName.length()<6||userName.length()>18) {
            return false;
        } else {
            // Six to eighteen characters of letters, digits or underscore, where the first cannot
            // be an underscore.
            Pattern p = Pattern.compile("^[a-zA-Z\\d][a-zA-Z0-9_]*$");
            Matcher m = p.matcher(userName);
            return m.find();
        }
    }

    static int generateRandomCode() {
        Random random = new Random();
        // nextInt(999999) yields 0 to 999998, so the result lies between 99000000 and 99998998,
        // always eight digits.
        int randomNumber = random.nextInt(999999) + 99000000;
        return randomNumber;
    }
}
