/*
 * Turns a font from a raw resource or a content Uri into a read-only memory-mapped ByteBuffer. A
 * resource is streamed by copyResource and copyStream into a uniquely named cache file from
 * createTempFile, mapped by mapFile, and the file is then deleted whatever happens. A Uri is
 * mapped straight from its opened file descriptor. Failures come back as null or false rather than
 * exceptions.
 */
package app.font;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.os.StrictMode;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * Helper class to load font files from various sources.
 */
public class FontLoader {

    public static ByteBuffer loadFromResource(Context context, Resources resources, int id) {
        File tmpFile = createTempFile(context);
        if (tmpFile == null) {
            return null;
        }
        try {
            if (!copyResource(tmpFile, resources, id)) {
                return null;
            }
            // The mapping does not depend on the channel staying open, so the buffer is still
            // returned after mapFile closes its stream and the finally block deletes the file.
            return mapFile(tmpFile);
        } finally {
            tmpFile.delete();
        }
    }

    public static ByteBuffer loadFromUri(Context context, CancellationSignal cancellationSignal, Uri uri) {
        try (ParcelFileDescriptor fd = context.getContentResolver()
                .openFileDescriptor(uri, "r", cancellationSignal)) {
            // A null descriptor and any IOException both end in a null result.
            if (fd == null) {
                return null;
            }
            try (FileInputStream fis = new FileInputStream(fd.getFileDescriptor())) {
                FileChannel channel = fis.getChannel();
                long size = channel.size();
                return channel.map(FileChannel.MapMode.READ_ONLY, 0, size);
            }
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean copyResource(File file, Resources resources, int id) {
        InputStream is = null;
        try {
            is = resources.openRawResource(id);
            return copyStream(file, is);
        } finally {
            closeQuietly(is);
        }
    }

    public static boolean copyStream(File file, InputStream is) {
        FileOutputStream os = null;
        // Disk writes are permitted on this thread for the copy, and the previous policy is
        // restored in finally even when the copy fails.
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        try {
            os = new FileOutputStream(file, false);
            byte[] buffer = new byte[1024];
            int readLen;
            while ((readLen = is.read(buffer)) != -1) {
                os.write(buffer, 0, readLen);
            }
            return true;
        } catch (IOException e) {
            // On a read or write error the partly written file stays behind; loadFromResource
            // still deletes it.
            return false;
        } finally {
            closeQuietly(os);
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }

    public static File createTempFile(Context context) {
        File cacheDir = context.getCacheDir();
        if (cacheDir == null) {
            return null;
        }
        int pid = android.os.Process.myPid();
        int tid = android.os.Process.myTid();
        // For example, pid 1234 and tid 1240 give names .font1234-1240-0 to .font1234-1240-99;
        // createNewFile succeeds only for a free name, so concurrent threads get different files,
        // and null is returned once all 100 names are taken.
        String prefix = ".font" + pid + "-" + tid + "-";
        for (int i = 0; i < 100; ++i) {
            File file = new File(cacheDir, prefix + i);
            try {
                if (file.createNewFile()) {
                    return file;
                }
            } catch (IOException ex) {
                // ignore
            }
        }
        return null;
    }

    private static ByteBuffer mapFile(File file) {
        try (FileInputStream fis = new FileInputStream(file)) {
            FileChannel channel = fis.getChannel();
            long size = channel.size();
            return channel.map(FileChannel.MapMode.READ_ONLY, 0, size);
        } catch (IOException e) {
            return null;
        }
    }

    public static void closeQuietly(Closeable stream) {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (IOException e) {
            // Ignore
        }
    }
}
