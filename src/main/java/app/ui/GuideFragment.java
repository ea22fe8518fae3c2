package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.calls.GuidePagerAdapter;

import com.example.punch.clock.WoAnalytics;
import com.zennelia.chinaunicom.wxh.R;
import com.zennelia.chinaunicom.wxh.WxhApplication;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GuideFragment extends Fragment
		implements ViewPager.OnPageChangeListener {
	private static final String TAG = GuideFragment.class.getSimpleName();
	private List<View> pageViews;
	private GuidePagerAdapter pagerAdapter;
	private ViewPager viewPager;
	ImageView startButton;
	MainFragment loginFragment;
	WebPageFragment webFragment;
	UserAgreementDialog consentDialog;
	boolean consentGranted = false;

	private void setupViews(View view) {
		// ViewPager 设置
		LayoutInflater inflater = LayoutInflater.from(I());
		pageViews = new ArrayList<View>();
		pageViews.add(inflater.inflate(R.layout.guide_one, null));
		pageViews.add(inflater.inflate(R.layout.guide_two, null));
		pageViews.add(inflater.inflate(R.layout.guide_three, null));
		View viewFour = inflater.inflate(R.layout.guide_four, null);
		pageViews.add(viewFour);
		// 设置 ViewPager 的适配器
		pagerAdapter = new GuidePagerAdapter(pageViews,
				I());
		viewPager = view.findViewById(
				R.id.guide_viewpager);
		viewPager.setAdapter(pagerAdapter);
		viewPager.addOnPageChangeListener(this);

		//开始按钮
		startButton = view.findViewById(R.id.btnStartUse);
		startButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {


				SharedPreferences settings = P()
						.getSharedPreferences("wxh", 0);

				// Each edit is committed on its own and synchronously, so both values are stored
				// before navigation starts.
				settings.edit().putLong("smslastupdatetime", new Date().getTime()).commit();

				settings.edit().putBoolean("isfirstuse", false).commit();


				if (loginFragment == null) {
					loginFragment = new MainFragment();
				}
				// The fragment is cached, so a later click shows the existing instance instead of
				// adding a second one.
				if (loginFragment.o0() == false) {
					U().a()
							.i(GuideFragment.this)
							.b(R.id.content_frame, loginFragment,
									"loginFragment").f();
				}else {
					U().a()
							.i(GuideFragment.this)
							.k(loginFragment).f();
				}


			}
		});




	}
	/**
	 * 显示网页界面
	 */
	private void showWebPage(int type) {
		if (webFragment == null) {
			webFragment = new WebPageFragment();
		}
		// Types other than 1 or 2 keep whatever page type the reused fragment already had.
		if (type == 1) {
			webFragment.setPageType(1);
		}
		if (type == 2) {
			webFragment.setPageType(2);
		}
		if (webFragment.o0() == false) {
			U().a()
					.i(GuideFragment.this)
					.d(null)
					.b(R.id.content_frame, webFragment,
							"myWebViewFragment").f();
		}else {
			U().a()
					.i(GuideFragment.this)
					.d(null)
					.k(webFragment).f();
		}
	}

	@Override
	public void E0(Bundle savedInstanceState) {
		super.E0(savedInstanceState);
		WoAnalytics.getInstance().startPage(P(), TAG);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.guide_container, container,
				false);
		I().getWindow().setStatusBarColor(c0().getColor(R.color.top_bg_color));
		WxhApplication application = (WxhApplication) P()
				.getApplicationContext();
			// The dialog is shown every time the view is created. It targets this fragment with
			// request code 1000, which is handled in onActivityResult.
			consentDialog = UserAgreementDialog.newInstance();
			consentDialog.N1(GuideFragment.this, 1000);
			consentDialog.X1(false);
			consentDialog.Z1(U(), null);
		setupViews(view);// 设置 View
		return view;
	}

	@Override
	public void J0() {
		WoAnalytics.getInstance().endPage(P(), TAG);
		super.J0();
	}

	@Override
	public void O0(boolean hidden) {
		super.O0(hidden);
		// Only RESULT_OK sets consentGranted, so after returning from a web page opened by 3333 or
		// 4444 the dialog is shown again.
		if (!hidden && !consentGranted) {
			consentDialog.Z1(U(), null);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		// onPageScrolled reports the leftmost visible page, so the start button shows only while
		// page 3 (the fourth and last of the four added in setupViews) fills the screen. It hides
		// again as soon as a swipe back begins.
		if (arg0 == 3) {
			startButton.setVisibility(View.VISIBLE);
		}else{
			startButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPageSelected(int arg0) {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1000){
			if (resultCode == Activity.RESULT_OK){
				consentDialog.U1();
				consentGranted = true;
			} else if (resultCode == Activity.RESULT_CANCELED){
				// Cancelling the dialog closes the whole host activity.
				I().finish();
			} else if (resultCode == 3333) {
				consentDialog.U1();
				showWebPage(1);
			} else if (resultCode == 4444) {
				consentDialog.U1();
				showWebPage(2);
			}
		}
	}
}
