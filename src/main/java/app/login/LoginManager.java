package app.login;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

/**
 * Guards the update download: the system download service must be enabled, otherwise its settings
 * page is opened so the user can enable it. AccountMenuFragment clears the logged-in flag on
 * logout.
 */
public class LoginManager {
    private static final String DOWNLOAD_PACKAGE = "com.android.providers.downloads";

    private static LoginManager instance;

    private Context context;
    private boolean loggedIn;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance(Context context) {
        LoginManager manager = getInstance();
        manager.context = context.getApplicationContext();
        return manager;
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /**
     * False only when the download service is switched off; a device without that package leaves
     * nothing to enable, so the download is tried.
     */
    public boolean isAvailable() {
        try {
            int state = context.getPackageManager().getApplicationEnabledSetting(DOWNLOAD_PACKAGE);
            return state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                    && state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
                    && state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED;
        } catch (IllegalArgumentException e) {
            return true;
        }
    }

    /**
     * Opens the download service's settings page, where it can be enabled.
     */
    public void prepare() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + DOWNLOAD_PACKAGE));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }
}
