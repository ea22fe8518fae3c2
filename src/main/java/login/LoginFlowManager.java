package login;

/**
 * State of the running third-party login flow: whether it has logged in. complete() clears it
 * for the next flow.
 */
public class LoginFlowManager {
    private static final LoginFlowManager instance = new LoginFlowManager();
    private boolean loggedIn;

    public static LoginFlowManager getInstance() {
        return instance;
    }

    public void onLoginSuccess() {
        loggedIn = true;
    }

    public void complete() {
        loggedIn = false;
    }
}
