package util;

/**
 * Log tags of the account SDK.
 */
public class LogTags {
    public static final String TAG = "UnicomAccount";
    public static final String prefix = "UnicomAccount.";
}
