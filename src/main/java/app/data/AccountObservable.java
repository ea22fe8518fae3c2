package app.data;

import java.util.Observable;

/**
 * Tells the screens that the login state changed: true after a login has loaded the numbers,
 * false after a logout.
 */
public class AccountObservable extends Observable {
    private static final AccountObservable instance = new AccountObservable();

    private AccountObservable() {
    }

    public static AccountObservable getInstance() {
        return instance;
    }

    public void notifyChanged(boolean loggedIn) {
        setChanged();
        notifyObservers(loggedIn);
    }
}
