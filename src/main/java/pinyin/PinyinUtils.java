package pinyin;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Pinyin of contact names for sorting and searching, backed by pinyin4j.
 */
public class PinyinUtils {

    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    /**
     * Splits a name into the pinyin of its first character (the surname) and of the rest (the
     * given name), in lower case; characters without a reading are kept, lower-cased. An element is
     * null when its part is empty.
     */
    public static String[] toPinyin(String name) {
        String[] result = new String[2];
        if (name == null || name.isEmpty()) {
            return result;
        }
        result[0] = convert(name.substring(0, 1));
        if (name.length() > 1) {
            result[1] = convert(name.substring(1));
        }
        return result;
    }

    /**
     * The upper-case initial of the pinyin, or "#" when it does not start with a letter A-Z.
     */
    public static String getSortKey(String pinyin) {
        if (pinyin == null || pinyin.isEmpty()) {
            return "#";
        }
        char initial = Character.toUpperCase(pinyin.charAt(0));
        if (initial >= 'A' && initial <= 'Z') {
            return String.valueOf(initial);
        }
        return "#";
    }

    private static String convert(String text) {
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            String[] readings = null;
            try {
                readings = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                e.printStackTrace();
            }
            if (readings != null && readings.length > 0) {
                sb.append(readings[0]);
            } else {
                sb.append(Character.toLowerCase(c));
            }
        }
        return sb.toString();
    }
}
