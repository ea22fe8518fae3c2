/*
 * Shows a four-page swipe guide and keeps a non-cancelable agreement dialog over it until the user
 * answers. The dialog's answer comes back through onActivityResult with request code 1000. OK
 * records consent, CANCELED finishes the activity, and two other codes open a WebPageFragment of
 * type 1 or 2 on the back stack. Whenever the guide becomes visible again without consent, the
 * dialog is shown again. The start button, visible only on the last page, writes two preferences
 * and replaces this fragment with MainFragment in main_content.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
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
	/**
	 * Set only when the dialog returns RESULT_OK; onHiddenChanged reads it to decide whether the
	 * dialog must be shown again.
	 */
	boolean consentGranted = false;

	private void setupViews(View view) {
		// ViewPager 设置
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		// Page order matters: onPageScrolled treats position 3, the fourth inflated page, as the
		// last page.
		pageViews = new ArrayList<View>();
		pageViews.add(inflater.inflate(R.layout.guide_one, null));
		pageViews.add(inflater.inflate(R.layout.guide_two, null));
		pageViews.add(inflater.inflate(R.layout.guide_three, null));
		View viewFour = inflater.inflate(R.layout.guide_four, null);
		pageViews.add(viewFour);
		// 设置 ViewPager 的适配器
		pagerAdapter = new GuidePagerAdapter(pageViews,
				getActivity());
		viewPager = view.findViewById(
				R.id.guide_viewpager);
		viewPager.setAdapter(pagerAdapter);
		// Registering this fragment as the listener is what lets onPageScrolled toggle the start
		// button.
		viewPager.addOnPageChangeListener(this);

		//开始按钮
		startButton = view.findViewById(R.id.btnStartUse);
		startButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {


				SharedPreferences settings = getContext()
						.getSharedPreferences("wxh", Context.MODE_PRIVATE);

				// Each edit is committed on its own; the current time is stored in milliseconds,
				// then the first-use flag is cleared.
				settings.edit().putLong("smslastupdatetime", new Date().getTime()).commit();

				settings.edit().putBoolean("isfirstuse", false).commit();


				// MainFragment is created once and reused, so a second click shows the added
				// instance instead of adding it again under the same tag.
				if (loginFragment == null) {
					loginFragment = new MainFragment();
				}
				if (loginFragment.isAdded() == false) {
					getFragmentManager().beginTransaction()
							.hide(GuideFragment.this)
							.add(R.id.main_content, loginFragment,
									"loginFragment").commit();
				}else {
					getFragmentManager().beginTransaction()
							.hide(GuideFragment.this)
							.show(loginFragment).commit();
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
		// Only types 1 and 2 change the page type; any other value keeps whatever type the reused
		// fragment already had.
		if (type == 1) {
			webFragment.setPageType(1);
		}
		if (type == 2) {
			webFragment.setPageType(2);
		}
		if (webFragment.isAdded() == false) {
			// Both branches push a back-stack entry, so Back pops the web page and unhides the
			// guide, which triggers onHiddenChanged.
			getFragmentManager().beginTransaction()
					.hide(GuideFragment.this)
					.addToBackStack(null)
					.add(R.id.main_content, webFragment,
							"myWebViewFragment").commit();
		}else {
			getFragmentManager().beginTransaction()
					.hide(GuideFragment.this)
					.addToBackStack(null)
					.show(webFragment).commit();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WoAnalytics.getInstance().startPage(getContext(), TAG);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.guide_container, container,
				false);
		getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.top_bg_color));
		WxhApplication application = (WxhApplication) getContext()
				.getApplicationContext();
			consentDialog = UserAgreementDialog.newInstance();
			// Request code 1000 routes the dialog's result to onActivityResult here; being
			// non-cancelable, it closes only through one of those results.
			consentDialog.setTargetFragment(GuideFragment.this, 1000);
			consentDialog.setCancelable(false);
			consentDialog.show(getFragmentManager(), null);
		setupViews(view);// 设置 View
		return view;
	}

	@Override
	public void onDestroy() {
		WoAnalytics.getInstance().endPage(getContext(), TAG);
		super.onDestroy();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// For example, returning from the web page unhides this fragment before consent is given,
		// so the dialog is shown again.
		if (!hidden && !consentGranted) {
			consentDialog.show(getFragmentManager(), null);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Position is the leftmost visible page, so the button shows only while page 3 is that
		// page; starting a swipe back to page 2 hides it at once.
		if (position == 3) {
			startButton.setVisibility(View.VISIBLE);
		}else{
			startButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPageSelected(int position) {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Any result code other than the four handled here leaves the dialog open and changes
		// nothing.
		if (requestCode == 1000){
			if (resultCode == Activity.RESULT_OK){
				consentDialog.dismiss();
				consentGranted = true;
			} else if (resultCode == Activity.RESULT_CANCELED){
				getActivity().finish();
			} else if (resultCode == 3333) {
				consentDialog.dismiss();
				showWebPage(1);
			} else if (resultCode == 4444) {
				consentDialog.dismiss();
				showWebPage(2);
			}
		}
	}
}
