package sdk;

/**
 * What an installed Weibo client declares for the SDK: its package, supported API level and the
 * activity that handles authorization.
 */
public class SdkInfo {
    private String packageName;
    private int supportApi;
    private String authActivityName;

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setSupportApi(int supportApi) {
        this.supportApi = supportApi;
    }

    public void setAuthActivityName(String authActivityName) {
        this.authActivityName = authActivityName;
    }
}
