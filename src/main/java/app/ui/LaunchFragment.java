package app.ui;

import android.app.Activity;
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
import app.login.AccountHelper;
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
		String[] v = one.split("\\.", -1);
		String[] v2 = other.split("\\.", -1);
		for (int i = 0; i < 3; i++) {
			int s = "".equals(v[i]) ? 0 : Integer.parseInt(v[i]);
			int d = "".equals(v2[i]) ? 0 : Integer.parseInt(v2[i]);
			if (s != d)
				return s - d;
		}
		return 0;
	}

	private void fetchAccessToken() {
		String token = UnicomAccount.getInstance().getAccessToken();
		new StringBuilder().append("token:").append(UnicomAccount.getInstance().getAccessToken());
		tokenTask = new LoginTask(I(), token, true);
		tokenTask.setCallback(this);
		tokenTask.execute();
	}

	private void checkLoginState() {
		new StringBuilder().append("actionTag:").append(app.getCardInfo());
		if (app.getCardInfo() != null && "1".equals(app.getCardInfo())) {
			//需要进行图片加载更换
			ImageLoadTask task =
					new ImageLoadTask(app.getSessionId(), "");
			task.setCallback(this);
			task.execute();
		}
		SharedPreferences settings = P().getSharedPreferences("", 0);
		if (settings.getBoolean("isfirstuse", true)) {
			showGuideFragment();
		} else {
			new StringBuilder().append("token:").append(UnicomAccount.getInstance().getAccessToken());
			new StringBuilder().append("refreshToken:").append(UnicomAccount.getInstance().getRefreshToken());
			UnicomAccount.getInstance().refreshToken(new UnicomAccount.RefreshTokenCallback() {
				@Override
				public void onResult(int code, String desc) {
					new StringBuilder().append("refreshToken.code:").append(code);
					new StringBuilder().append("token:").append(UnicomAccount.getInstance().getAccessToken());
					new StringBuilder().append("refreshToken:").append(UnicomAccount.getInstance().getRefreshToken());
					if (code == 200) {
						fetchAccessToken();
					} else {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
							NotificationHelper.getInstance().updateNotification(P(), "");
						}
						showMainFragment();
					}
				}
			});
		}
	}

	private void showGuideFragment() {
		if (guideFragment == null) {
			guideFragment = new GuideFragment();
		}
		if (!guideFragment.o0()) {
			I().getSupportFragmentManager().a().i(I().getSupportFragmentManager().d(R.id.fragment_container_home)).b(R.id.fragment_container_home, guideFragment, "guildFragment").g();
		} else {
			I().getSupportFragmentManager().a().i(I().getSupportFragmentManager().d(R.id.fragment_container_home)).k(guideFragment).g();
		}
	}

	private void showMainFragment() {
		if (mainFragment == null) {
			mainFragment = new MainFragment();
		}
		if (!mainFragment.o0()) {
			I().getSupportFragmentManager().a().i(I().getSupportFragmentManager().d(R.id.fragment_container_home)).b(R.id.fragment_container_home, mainFragment, "mainFragment").g();
		} else {
			I().getSupportFragmentManager().a().i(I().getSupportFragmentManager().d(R.id.fragment_container_home)).k(mainFragment).g();
		}
	}

	private void checkVersion(View rootView) {
		versionTask = new VersionCheckTask(I());
		versionTask.setCallback(this);
		versionTask.execute();
	}

	@Override
	public void E0(Bundle savedInstanceState) {
		super.E0(savedInstanceState);
		WoAnalytics.getInstance().startPage(P(), TAG);
	}

	@Override
	public View I0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.launch_activity, container, false);
		app = (WxhApplication) P().getApplicationContext();
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				checkVersion(rootView);
			}
		}, 500);
		return rootView;
	}

	@Override
	public void J0() {
		WoAnalytics.getInstance().endPage(P(), TAG);
		super.J0();
	}

	@Override
	public void onIgnored() {

	}

	@Override
	public void onLoginResult(int code, String message) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationHelper.getInstance().refreshNotification(P());
		} else {
			LegacyNotificationHelper.getInstance().showNotifications(P());
		}
		showMainFragment();
	}

	@Override
	public void onImageLoaded(Drawable drawable) {
		new StringBuilder().append("drawable=").append(drawable == null);
		if (drawable != null) {
			Bitmap loadedImage = ((BitmapDrawable) drawable).getBitmap();
			Bitmap launch = BitmapFactory.decodeResource(c0(), R.drawable.launch_image);
			Bitmap scaleImage = Bitmap.createScaledBitmap(loadedImage, launch.getWidth(), launch.getHeight(), false);
			app.setIcon(new BitmapDrawable(c0(), scaleImage));
		}
	}

	@Override
	public void onVersionResult(int resultCode, String message, String version, String description, String downloadUrl, String forceVersion) {
		if (resultCode != 0) {
			checkLoginState();
		} else {
			//需要升级 判断是否强制升级
			if (compareVersion(AppVersionInfo.getVersionName(P()), forceVersion) < 0) {
				this.downloadUrl = description;
				updateDialog = ConfirmDialogFragment.newForcedInstance("", "此版本为重要升级，必须更新后方能正常使用", "沃小号当前有新版本:" + version + "", "", "");
				updateDialog.X1(false);
				updateDialog.N1(LaunchFragment.this, 1300);
				updateDialog.Z1(U(), null);

			} else {
				if (compareVersion(AppVersionInfo.getVersionName(P()), version) < 0) {
					this.downloadUrl = description;
					updateDialog = ConfirmDialogFragment.newInstance("", "沃小号当前有新版本:" + version + "", "", "");
					updateDialog.X1(false);
					updateDialog.N1(LaunchFragment.this, 1200);
					updateDialog.Z1(U(), null);
				} else {
					checkLoginState();
				}
			}
		}
	}

	@Override
	public void z0(int requestCode, int resultCode, Intent data) {
		super.z0(requestCode, resultCode, data);
		if (requestCode == 1300) {
			if (resultCode == Activity.RESULT_OK) {
				updateDialog.U1();
				AccountHelper.initDownload(P());
				AccountHelper.resetDownload(P());
				if (LoginManager.getInstance(I().getApplicationContext()).isAvailable()) {
					AccountHelper.startDownload(I().getApplicationContext(), downloadUrl, "", "");
				} else {
					LoginManager.getInstance(I().getApplicationContext()).prepare();
				}
			} else {
				if (resultCode == Activity.RESULT_CANCELED) {
					I().finish();
					return;
				}
			}
		} else {
			if (requestCode == 1200) {
				updateDialog.U1();
				if (resultCode == Activity.RESULT_OK) {
					AccountHelper.initDownload(P());
					AccountHelper.resetDownload(P());
					if (LoginManager.getInstance(I().getApplicationContext()).isAvailable()) {
						AccountHelper.startDownload(I().getApplicationContext(), downloadUrl, "", "");
					} else {
						LoginManager.getInstance(I().getApplicationContext()).prepare();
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
