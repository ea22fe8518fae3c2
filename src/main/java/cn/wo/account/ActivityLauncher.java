package cn.wo.account;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;

/**
 * Starts an SDK screen for a result and hands the result to a listener. The host activity gets a
 * retained ResultFragment that starts the screen and routes the result back by request code.
 * Used as a builder: with(activity), target(screen), optional extras(bundle), then start(listener).
 */
public class ActivityLauncher {
    private static final String FRAGMENT_TAG = "cn.wo.account.ResultFragment";
    private static final ActivityLauncher instance = new ActivityLauncher();

    private int nextRequestCode = 1;
    private Activity activity;
    private Class<?> target;
    private Bundle extras;

    public interface ActivityResultListener {
        void onActivityResult(int resultCode, Intent data);
    }

    public static ActivityLauncher getInstance() {
        return instance;
    }

    public ActivityLauncher with(Activity activity) {
        this.activity = activity;
        return this;
    }

    public ActivityLauncher target(Class<?> target) {
        this.target = target;
        return this;
    }

    public ActivityLauncher extras(Bundle extras) {
        this.extras = extras;
        return this;
    }

    /**
     * Starts the target with the extras set since the last start, then clears them.
     */
    public void start(ActivityResultListener listener) {
        Intent intent = new Intent(activity, target);
        if (extras != null) {
            intent.putExtras(extras);
        }
        ResultFragment fragment = getResultFragment(activity);
        activity = null;
        target = null;
        extras = null;
        int requestCode = nextRequestCode;
        nextRequestCode = nextRequestCode % 0xffff + 1;
        fragment.startActivityWithCallback(intent, requestCode, listener);
    }

    private static ResultFragment getResultFragment(Activity activity) {
        FragmentManager fragmentManager = activity.getFragmentManager();
        ResultFragment fragment = (ResultFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new ResultFragment();
            fragmentManager.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        }
        return fragment;
    }
}
