package cn.wo.account.b;

import android.content.Context;

import java.io.File;

/**
 * The SDK's crash folder ("crash" under the files dir). init makes it; while it exists a crash
 * log is sent (UnicomAccount.setCrashInit), and it is deleted once the log was sent.
 */
public class CrashHandler {
    private static final CrashHandler instance = new CrashHandler();
    private File crashDir;

    public static CrashHandler getInstance() {
        return instance;
    }

    public void init(Context context) {
        crashDir = new File(context.getFilesDir(), "crash");
        if (!crashDir.exists()) {
            crashDir.mkdirs();
        }
    }

    /**
     * The crash folder, or null when init has not made it.
     */
    public File getCrashFile() {
        return crashDir != null && crashDir.exists() ? crashDir : null;
    }

    /**
     * Deletes the file or folder at path with everything in it.
     */
    public static void deletePath(String path) {
        delete(new File(path));
    }

    /**
     * Deletes what the folder holds, or the file itself.
     */
    public void deleteChildren(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            file.delete();
            return;
        }
        for (File child : children) {
            delete(child);
        }
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
