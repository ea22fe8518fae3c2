package app.listener;

/**
 * Implemented by the fragments shown in MainActivity's R.id.main_content. MainActivity hands the
 * back button to the fragment there instead of finishing.
 */
public interface BackListener {
    void onBackPressed();
}
