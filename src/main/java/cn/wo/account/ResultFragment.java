/*
 * Lets a caller start an activity and receive its result through a listener instead of overriding
 * onActivityResult. Listeners wait in a map keyed by request code until the matching result
 * arrives.
 */
package cn.wo.account;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

public class ResultFragment extends Fragment {
    private SparseArray<ActivityLauncher.ActivityResultListener> pendingResults = new SparseArray<>();

    public void startActivityWithCallback(Intent intent, int resultCode, ActivityLauncher.ActivityResultListener activityResultListener) {
        // Despite its name, resultCode serves as the request code. A second start with the same
        // code replaces the earlier listener.
        pendingResults.put(resultCode, activityResultListener);

        startActivityForResult(intent, resultCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ActivityLauncher.ActivityResultListener resultListener = pendingResults.get(requestCode);
        if (resultListener == null) {
            return;
        }
        // Removed before the call, so each listener runs at most once; results with unknown codes
        // are dropped above.
        pendingResults.remove(requestCode);

        resultListener.onActivityResult(resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the fragment instance, and so the pending listeners, across configuration changes.
        setRetainInstance(true);
    }
}
