package util;

/**
 * Holds the callback that closes the one-key login page, so the login engine can close it.
 */
public class ExitManager {
    private static final ExitManager instance = new ExitManager();
    private ExitCallback exitCallback;

    public interface ExitCallback {
        void onExit();
    }

    public static ExitManager getInstance() {
        return instance;
    }

    public void register(ExitCallback exitCallback) {
        this.exitCallback = exitCallback;
    }

    public ExitCallback getExitCallback() {
        return exitCallback;
    }

    public void reset() {
        exitCallback = null;
    }
}
