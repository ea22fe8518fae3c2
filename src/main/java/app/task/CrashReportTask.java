/*
 * Runs one crash upload in the background: doInBackground turns the throwable's stack trace into a
 * string, then passes it with the thread name and message to CrashReporter. Timeout, other I/O and
 * JSON failures become local error objects (-10002, -10003, -10009), so those three kinds do not
 * escape the task as exceptions.
 */
package app.task;

import android.os.AsyncTask;

import app.api.CrashReporter;
import app.util.ResponseFactory;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.SocketTimeoutException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends an uncaught exception to crash.do for CrashHandler: the thread, the message, the stack
 * trace, the main number and the device and version details. The reply is not used.
 */
public class CrashReportTask extends AsyncTask<Void, Void, JSONObject> {
    private Thread thread;
    private Throwable throwable;
    private String mainNumber;
    private Map<String, String> extraInfo;

    public CrashReportTask(Thread thread, Throwable throwable, String mainNumber, Map<String, String> extraInfo) {
        this.thread = thread;
        this.throwable = throwable;
        this.mainNumber = mainNumber;
        this.extraInfo = extraInfo;
    }

    @Override
    protected JSONObject doInBackground(Void... voids) {
        StringWriter stackTrace = new StringWriter();
        PrintWriter writer = new PrintWriter(stackTrace);
        throwable.printStackTrace(writer);
        // Closing the PrintWriter flushes it, so the StringWriter holds the full trace before
        // toString is called.
        writer.close();

        try {
            // String.valueOf turns a null message into the text "null", so a throwable without a
            // message still sends a string.
            return new CrashReporter().reportCrash(thread.getName(), String.valueOf(throwable.getMessage()),
                    stackTrace.toString(), mainNumber, extraInfo);
        } catch (SocketTimeoutException e) {
            return ResponseFactory.error(-10002, "task TimeoutException");
        } catch (IOException e) {
            return ResponseFactory.error(-10003, "task IOException");
        } catch (JSONException e) {
            return ResponseFactory.error(-10009, "task JSONException");
        }
    }
}
