/*
 * Drives the launch screen: shortly after its view is created it checks for an app update, then
 * either asks the user to update or moves on to the login check, and finally hides itself behind
 * the guide screen or the main screen. Control passes through task and dialog callbacks.
 * onVersionResult leads either to an update dialog, whose answer arrives in onActivityResult, or
 * to checkLoginState. checkLoginState refreshes the account token and, on 200, runs a LoginTask
 * whose onLoginResult opens the main screen. The downloadUrl and updateDialog fields carry state
 * from onVersionResult to onActivityResult, so a dialog result must follow a version result.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.listener.BackListener;
import app.login.UpdateDownloader;
import app.login.LoginManager;
import app.task.ImageLoadTask;
import app.task.LoginTask;
import app.task.VersionCheckTask;
import app.util.AppVersionInfo;

import cn.wo.account.UnicomAccount;

import com.example.punch.clock.WoAnalytics;
import com.zennelia.chinaunicom.wxh.R;
import com.zennelia.chinaunicom.wxh.WxhApplication;

public class LaunchFragment extends Fragment implements BackListener, LoginTask.LoginCallback, VersionCheckTask.VersionCallback, ImageLoadTask.ImageCallback {
	private final static String TAG = LaunchFragment.class.getSimpleName();
	MainFragment mainFragment;
	Fragment guideFragment;

	LoginTask tokenTask;
	View rootView;
	WxhApplication app;
	VersionCheckTask versionTask;
	ConfirmDialogFragment updateDialog;
	String downloadUrl;

	private int compareVersion(String one, String other) {
		String[] oneParts = one.split("\\.", -1);
		String[] otherParts = other.split("\\.", -1);
		for (int i = 0; i < 3; i++) {
			int onePart = i >= oneParts.length || "".equals(oneParts[i]) ? 0 : Integer.parseInt(oneParts[i]);
			int otherPart = i >= otherParts.length || "".equals(otherParts[i]) ? 0 : Integer.parseInt(otherParts[i]);
			if (onePart != otherPart)
				return onePart - otherPart;
		}
		return 0;
	}

	/**
	 * Starts a LoginTask with the account's current access token, and its result comes back
	 * through onLoginResult. It is reached only after a token refresh reports 200.
	 */
	private void fetchAccessToken() {
		String token = UnicomAccount.getInstance().getAccessToken();
		tokenTask = new LoginTask(getActivity(), token, true);
		tokenTask.setCallback(this);
		tokenTask.execute();
	}

	/**
	 * Runs once the update question is settled, never while an update dialog is pending. The
	 * launch image load runs alongside the login path and only changes the app's icon.
	 */
	private void checkLoginState() {
		if (app.getActionTag() != null && "1".equals(app.getActionTag())) {
			//需要进行图片加载更换
			ImageLoadTask task =
					new ImageLoadTask(app.getActionImage(), "");
			task.setCallback(this);
			task.execute();
		}
		SharedPreferences settings = getContext().getSharedPreferences("wxh", Context.MODE_PRIVATE);
		// The flag defaults to true, so a device with no stored value sees the guide screen, and
		// the token refresh is skipped in that case.
		if (settings.getBoolean("isfirstuse", true)) {
			showGuideFragment();
		} else {
			UnicomAccount.getInstance().refreshToken(new UnicomAccount.RefreshTokenCallback() {
				@Override
				public void onResult(int code, String desc) {
					// Any code other than 200 still opens the main screen without running
					// LoginTask, so a failed refresh does not block the app.
					if (code == 200) {
						fetchAccessToken();
					} else {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
							NotificationHelper.getInstance().refreshNotification(getContext());
						}
						showMainFragment();
					}
				}
			});
		}
	}

	/**
	 * Hides whatever fragment is in main_content and adds the guide on first use or re-shows it
	 * later. commitAllowingStateLoss lets the transaction commit from a callback that runs after
	 * the activity saved its state, at the cost of the change being dropped on restore.
	 */
	private void showGuideFragment() {
		if (guideFragment == null) {
			guideFragment = new GuideFragment();
		}
		if (!guideFragment.isAdded()) {
			getActivity().getSupportFragmentManager().beginTransaction().hide(getActivity().getSupportFragmentManager().findFragmentById(R.id.main_content)).add(R.id.main_content, guideFragment, "guildFragment").commitAllowingStateLoss();
		} else {
			getActivity().getSupportFragmentManager().beginTransaction().hide(getActivity().getSupportFragmentManager().findFragmentById(R.id.main_content)).show(guideFragment).commitAllowingStateLoss();
		}
	}

	/**
	 * Same hide-then-add-or-show steps as showGuideFragment; the cached mainFragment keeps
	 * repeated calls from adding a second instance.
	 */
	private void showMainFragment() {
		if (mainFragment == null) {
			mainFragment = new MainFragment();
		}
		if (!mainFragment.isAdded()) {
			getActivity().getSupportFragmentManager().beginTransaction().hide(getActivity().getSupportFragmentManager().findFragmentById(R.id.main_content)).add(R.id.main_content, mainFragment, "mainFragment").commitAllowingStateLoss();
		} else {
			getActivity().getSupportFragmentManager().beginTransaction().hide(getActivity().getSupportFragmentManager().findFragmentById(R.id.main_content)).show(mainFragment).commitAllowingStateLoss();
		}
	}

	private void checkVersion(View rootView) {
		versionTask = new VersionCheckTask(getActivity());
		versionTask.setCallback(this);
		versionTask.execute();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with endPage in onDestroy so the analytics page spans the fragment's lifetime.
		WoAnalytics.getInstance().startPage(getContext(), TAG);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.launch_activity, container, false);
		app = (WxhApplication) getContext().getApplicationContext();
		// The 500 ms delay keeps the launch layout on screen before the version check starts.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// The screen may be gone by now, as when the activity was recreated.
				if (isAdded()) {
					checkVersion(rootView);
				}
			}
		}, 500);
		return rootView;
	}

	@Override
	public void onDestroy() {
		WoAnalytics.getInstance().endPage(getContext(), TAG);
		super.onDestroy();
	}

	/**
	 * Back presses routed here through BackListener do nothing while the launch screen is shown.
	 */
	@Override
	public void onBackPressed() {

	}

	@Override
	public void onLoginResult(int code, String message) {
		// NotificationHelper is used on Android 8.0 (API 26) and later,
		// SubNumberNotificationHelper before it; the login code and message are not inspected, so
		// the main screen opens whatever the result.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationHelper.getInstance().refreshNotification(getContext());
		} else {
			SubNumberNotificationHelper.getInstance().showNotifications(getContext());
		}
		showMainFragment();
	}

	@Override
	public void onImageLoaded(Drawable drawable) {
		if (drawable != null) {
			// Expects a BitmapDrawable. The image is stretched without filtering to the exact size
			// of the built-in launch_image, so a 300x500 download over a 1080x1920 launch image
			// becomes 1080x1920.
			Bitmap loadedImage = ((BitmapDrawable) drawable).getBitmap();
			Bitmap launch = BitmapFactory.decodeResource(getResources(), R.drawable.launch_image);
			Bitmap scaleImage = Bitmap.createScaledBitmap(loadedImage, launch.getWidth(), launch.getHeight(), false);
			app.setIcon(new BitmapDrawable(getResources(), scaleImage));
		}
	}

	@Override
	public void onVersionResult(int resultCode, String versionCode, String version, String downloadUrl, String force, String forceVersion) {
		// The callback can arrive after the fragment was detached, when getContext and
		// getFragmentManager are no longer usable.
		if (!isAdded()) {
			return;
		}
		// Only a result code of 0 leads to the version comparison; any other code goes straight to
		// the login check.
		if (resultCode != 0) {
			checkLoginState();
		} else {
			//需要升级 判断是否强制升级
			if (compareVersion(AppVersionInfo.getVersionName(getContext()), forceVersion) < 0) {
				this.downloadUrl = downloadUrl;
				updateDialog = ConfirmDialogFragment.newInstanceWithFocus("", "此版本为重要升级，必须更新后方能正常使用", "沃小号当前有新版本:" + version + "", "", "");
				updateDialog.setCancelable(false);
				updateDialog.setTargetFragment(LaunchFragment.this, 1300);
				updateDialog.show(getFragmentManager(), null);

			} else {
				// Otherwise an installed version below the latest one offers an optional update
				// under request code 1200; equal or newer continues to login.
				if (compareVersion(AppVersionInfo.getVersionName(getContext()), version) < 0) {
					this.downloadUrl = downloadUrl;
					updateDialog = ConfirmDialogFragment.newInstance("", "沃小号当前有新版本:" + version + "", "", "");
					updateDialog.setCancelable(false);
					updateDialog.setTargetFragment(LaunchFragment.this, 1200);
					updateDialog.show(getFragmentManager(), null);
				} else {
					checkLoginState();
				}
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forced update: OK starts the download, cancel closes the activity, and any other result
		// leaves the dialog open.
		if (requestCode == 1300) {
			if (resultCode == Activity.RESULT_OK) {
				updateDialog.dismiss();
				// The downloader is initialised and reset before each start; when LoginManager is
				// not available, prepare is called instead and no download starts here.
				UpdateDownloader.initDownload(getContext());
				UpdateDownloader.resetDownload(getContext());
				if (LoginManager.getInstance(getActivity().getApplicationContext()).isAvailable()) {
					UpdateDownloader.startDownload(getActivity().getApplicationContext(), downloadUrl, "", "");
				} else {
					LoginManager.getInstance(getActivity().getApplicationContext()).prepare();
				}
			} else {
				if (resultCode == Activity.RESULT_CANCELED) {
					getActivity().finish();
					return;
				}
			}
		} else {
			if (requestCode == 1200) {
				// The optional dialog is dismissed for any result; OK starts the same download as
				// the forced case, while cancel resumes the normal login path.
				updateDialog.dismiss();
				if (resultCode == Activity.RESULT_OK) {
					UpdateDownloader.initDownload(getContext());
					UpdateDownloader.resetDownload(getContext());
					if (LoginManager.getInstance(getActivity().getApplicationContext()).isAvailable()) {
						UpdateDownloader.startDownload(getActivity().getApplicationContext(), downloadUrl, "", "");
					} else {
						LoginManager.getInstance(getActivity().getApplicationContext()).prepare();
					}
				} else {
					if (resultCode == Activity.RESULT_CANCELED) {
						checkLoginState();
					}
				}
			}
		}
	}

}
