/*
 * Drives a two-step identity card capture: the user photographs the portrait side, then the emblem
 * side, and each photo comes back from IDCardScanActivity through onActivityResult. It is then
 * shown scaled into the preview and handed to UploadTask, whose callback onUploadResult parses the
 * recognition result. A single state field, set by the button handlers and by onUploadResult, is
 * rendered by updateUi and decides what each button does next. The portrait side must match the ID
 * number already stored on the application object unless the SIM slot value is 3. The emblem
 * side's validity dates must bracket the current date before the next fragment is shown. A
 * java.util.Observer subscription to NetworkMonitor feeds a Handler that shows and auto-hides a
 * network tip.
 */
package app.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.example.punch.clock.WoAnalytics;
import com.zennelia.chinaunicom.wxh.R;
import com.zennelia.chinaunicom.wxh.WxhApplication;
import com.megvii.idcardlib.IDCardScanActivity;

import app.task.UploadTask;
import androidx.core.content.ContextCompat;
import app.model.NetworkMonitor;
import app.listener.BackListener;
import app.util.DateFormatter;
import app.util.NetworkUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the upload callback, the back handler and a network observer at once. All three paths
 * end in UI changes on the views bound in initViews, so none of them should run before
 * onCreateView.
 */
public class IdCardFragment extends Fragment implements UploadTask.UploadCallback, BackListener, Observer {

	private static final String TAG = IdCardFragment.class.getSimpleName();

	private ImageView backButton;
	private ImageView previewImage;
	private TextView hintText;
	private TextView titleText;
	private TextView sideText;
	private RelativeLayout actionLayout;
	private Button nextButton;
	private Button captureButton;

	/**
	 * Raw JPEG-style bytes returned by the scanner for the portrait side, kept so the same bytes
	 * go to UploadTask as type 1.
	 */
	private byte[] frontImageBytes;
	/**
	 * Bytes returned by the scanner for the emblem side, uploaded as type 2.
	 */
	private byte[] backImageBytes;

	/**
	 * Set from the server's "err" field or a fixed fallback just before entering a fail state,
	 * because updateUi reads it for the 205 and 305 hints.
	 */
	private String errorMessage;

	/**
	 * Current step; the 2xx constants cover the portrait side and the 3xx constants the emblem
	 * side. The code only compares these values for equality, so their numbers carry no order.
	 */
	private int state;
	private static final int STATE_200_WAIT_IMG = 10;
	private static final int STATE_201_PHOTOING = 14;
	private static final int STATE_205_FAIL_STATE = 15;
	private static final int STATE_210_WAIT_PASS = 16;

	private static final int STATE_300_WAIT_IMG = 20;
	private static final int STATE_301_PHOTOING = 24;
	private static final int STATE_305_FAIL_STATE = 25;
	private static final int STATE_310_WAIT_PASS = 26;

	private TextView labelFirst;
	private TextView valueFirst;
	private TextView labelSecond;
	private TextView valueSecond;
	private TextView labelThird;
	private TextView valueThird;
	private TextView labelFourth;
	private TextView valueFourth;
	private TextView labelFifth;
	private TextView valueFifth;
	private TextView labelSixth;
	private TextView valueSixth;
	private RelativeLayout row1Layout;
	private RelativeLayout row2Layout;
	private RelativeLayout row3Layout;
	TextView networkTip;

	ConfirmDialogFragment confirmDialog;
	MiniNumberApplyFragment idCompFragment;

	/**
	 * Validity dates from the emblem-side result, expected as yyyyMMdd strings; validEnd may also
	 * hold the permanent marker checked in the 310 branch.
	 */
	private String validStart;
	private String validEnd;

	WxhApplication app;
	/**
	 * Filled from the portrait-side result and compared with the stored certificate number before
	 * moving on.
	 */
	private String citizenId;
	private String personName;

	/**
	 * Puts the next step into main_content and adds the transaction to the back stack,
	 * so back returns here. The same instance is reused on later calls.
	 */
	private void showIdCompFragment() {
		if (idCompFragment == null) {
			idCompFragment = new MiniNumberApplyFragment();
		}
		// Request code 12000 routes the next fragment's result back to case 12000 of
		// onActivityResult here.
		idCompFragment.setTargetFragment(this, 12000);
		// The first call adds the fragment; later calls only show the existing instance, so its
		// state survives a back press and a return.
		if (!idCompFragment.isAdded()) {
			this.getActivity().getSupportFragmentManager().beginTransaction().hide(
					this.getActivity().getSupportFragmentManager().findFragmentById(R.id.main_content))
					.add(R.id.main_content, idCompFragment, "idCompFragment").addToBackStack(null).commit();

		} else {
			this.getActivity().getSupportFragmentManager().beginTransaction().hide(
					this.getActivity().getSupportFragmentManager().findFragmentById(R.id.main_content))
					.show(idCompFragment).addToBackStack(null).commit();
		}
	}

	/**
	 * Shows the offline tip only when there is no active network; it never hides the tip, which is
	 * left to the Handler messages.
	 */
	private void checkNetwork() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		Network activeNetwork = connectivityManager.getActiveNetwork();
		if (activeNetwork == null) {
			networkTip.setVisibility(View.VISIBLE);
			networkTip.setText("网络已中断，当前无法注册");
		}
	}

	/**
	 * Renders one state value; a value outside the eight constants changes nothing.
	 */
	private void updateUi(int state) {
		if (state == STATE_200_WAIT_IMG) {
			titleText.setText("上传证件");
			sideText.setText("身份证头像面");
			hintText.setText("请拍摄身份证头像面");
			previewImage.setImageBitmap(null);
			previewImage.setBackgroundResource(R.drawable.front_bg);
			actionLayout.setVisibility(View.GONE);
			nextButton.setVisibility(View.GONE);
			captureButton.setText("拍照");

		} else if (state == STATE_201_PHOTOING) {
			titleText.setText("上传证件");
			sideText.setText("身份证头像面");
			hintText.setText("身份证号码与主号登记证件号码不符，请重新拍摄。");
			actionLayout.setVisibility(View.VISIBLE);
			nextButton.setVisibility(View.GONE);
			captureButton.setText("拍照");
		} else if (state == STATE_210_WAIT_PASS) {
			titleText.setText("上传证件");
			sideText.setText("身份证头像面");
			hintText.setText("如果身份证识别头像面错误，请重新拍摄。");
			nextButton.setVisibility(View.VISIBLE);
			actionLayout.setVisibility(View.VISIBLE);
			captureButton.setText("下一步");
		} else if (state == STATE_205_FAIL_STATE) {
			titleText.setText("上传证件");
			sideText.setText("身份证头像面");
			hintText.setText(errorMessage);
			actionLayout.setVisibility(View.VISIBLE);
			nextButton.setVisibility(View.GONE);
			captureButton.setText("拍照");
		} else if (state == STATE_300_WAIT_IMG) {
			titleText.setText("上传证件");
			sideText.setText("身份证国徽面");
			hintText.setText("请拍摄身份证国徽面");
			previewImage.setImageBitmap(null);
			previewImage.setBackgroundResource(R.drawable.image_bg);
			nextButton.setVisibility(View.GONE);
			actionLayout.setVisibility(View.GONE);
			captureButton.setText("拍照");
		} else if (state == STATE_310_WAIT_PASS) {
			// States after 300 on the emblem side change only the hint and buttons, so the title
			// and side text stay as STATE_300_WAIT_IMG set them.
			hintText.setText("如果身份证识别国徽面结果错误，请重新拍摄。");
			nextButton.setVisibility(View.VISIBLE);
			actionLayout.setVisibility(View.VISIBLE);
			captureButton.setText("下一步");
		} else if (state == STATE_301_PHOTOING) {
			// Reached when the validity check in the 310 capture branch fails, so the user is sent
			// back to shoot the emblem side again.
			hintText.setText("您的身份证不在有效期内，请使用有效证件重新拍摄。");
			actionLayout.setVisibility(View.VISIBLE);
			nextButton.setVisibility(View.GONE);
			captureButton.setText("拍照");
		} else if (state == STATE_305_FAIL_STATE) {
			// errorMessage must be set before this state is rendered, or the hint shows whatever
			// the last failure left there.
			hintText.setText(errorMessage);
			nextButton.setVisibility(View.GONE);
			actionLayout.setVisibility(View.GONE);
			captureButton.setText("拍照");
		}
	}

	/**
	 * Binds the views, starts in the portrait wait state, wires the three buttons and then starts
	 * the permission chain. It must run before any callback that touches these views.
	 */
	private void initViews(View contentView) {

		// The application object holds the ticket, the SIM slot value and the stored certificate
		// number and name used below.
		app = (WxhApplication) getActivity().getApplication();

		backButton = (ImageView) contentView.findViewById(R.id.idcard_button_back);
		previewImage = (ImageView) contentView.findViewById(R.id.idcard_image_id);
		hintText = (TextView) contentView.findViewById(R.id.idcard_text_idenfity_hint);
		titleText = (TextView) contentView.findViewById(R.id.idcard_text_title);
		actionLayout = (RelativeLayout) contentView.findViewById(R.id.idcard_action_layout);
		sideText = (TextView) contentView.findViewById(R.id.idcard_text_side);
		nextButton = (Button) contentView.findViewById(R.id.idcard_button_next);
		captureButton = (Button) contentView.findViewById(R.id.idcard_button_capture);
		networkTip = (TextView) contentView.findViewById(R.id.idcard_text_network_tip);

		labelFirst = (TextView) contentView.findViewById(R.id.idcard_text_label_first);
		labelSecond = (TextView) contentView.findViewById(R.id.idcard_text_label_second);
		labelThird = (TextView) contentView.findViewById(R.id.idcard_text_label_third);
		labelFourth = (TextView) contentView.findViewById(R.id.idcard_text_label_fourth);
		labelFifth = (TextView) contentView.findViewById(R.id.idcard_text_label_fifth);
		labelSixth = (TextView) contentView.findViewById(R.id.idcard_text_label_sixth);
		valueFirst = (TextView) contentView.findViewById(R.id.idcard_text_value_first);
		valueSecond = (TextView) contentView.findViewById(R.id.idcard_text_value_second);
		valueThird = (TextView) contentView.findViewById(R.id.idcard_text_value_third);
		valueFourth = (TextView) contentView.findViewById(R.id.idcard_text_value_fourth);
		valueFifth = (TextView) contentView.findViewById(R.id.idcard_text_value_fifth);
		valueSixth = (TextView) contentView.findViewById(R.id.idcard_text_value_sixth);
		row1Layout = (RelativeLayout) contentView.findViewById(R.id.idcard_detail_row3_layout);
		row2Layout = (RelativeLayout) contentView.findViewById(R.id.idcard_detail_row2_layout);
		row3Layout = (RelativeLayout) contentView.findViewById(R.id.idcard_detail_row1_layout);

		// Both the field and the UI start at STATE_200_WAIT_IMG, so the first capture press opens
		// the portrait scanner.
		state = STATE_200_WAIT_IMG;
		updateUi(STATE_200_WAIT_IMG);

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});

		// In the two waiting-for-confirmation states this button reopens the scanner for the same
		// side, letting the user retake a recognised photo.
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// side 0 with request 1001 is the portrait side, and side 1 with request 1501 is
				// the emblem side. onActivityResult relies on these codes to know which side came
				// back.
				if (state == STATE_210_WAIT_PASS) {
					Intent intent = new Intent(getActivity(), IDCardScanActivity.class);
					intent.putExtra("side", 0);
					intent.putExtra("isvertical", false);
					startActivityForResult(intent, 1001);
				} else if (state == STATE_310_WAIT_PASS) {
					Intent intent = new Intent(getActivity(), IDCardScanActivity.class);
					intent.putExtra("side", 1);
					intent.putExtra("isvertical", false);
					startActivityForResult(intent, 1501);
				}
			}
		});
		// The same button starts a capture in the wait and fail states and confirms the result in
		// the 210 and 310 states, where updateUi labels it as the next step.
		captureButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// From any portrait-side state except 210, pressing opens the scanner for side 0.
				if (state == STATE_200_WAIT_IMG || state == STATE_201_PHOTOING || state == STATE_205_FAIL_STATE) {
					Intent intent = new Intent(getActivity(), IDCardScanActivity.class);
					intent.putExtra("side", 0);
					intent.putExtra("isvertical", false);
					startActivityForResult(intent, 1001);
				} else if (state == STATE_210_WAIT_PASS) {
					// When getSimSlot returns 3, the portrait result is accepted without comparing
					// it to the stored number.
					if (app.getSimSlot() == 3) {
						// Both accepting branches store the ID number with setCertNumber and the
						// name with setCertName before moving to the emblem side.
						app.setCertNumber(citizenId);
						app.setCertName(personName);
						state = STATE_300_WAIT_IMG;
						updateUi(state);
					} else {
						// The scanned ID number must match the one registered for the main number
						if (citizenId != null && citizenId.equals(app.getCertNumber())) {
							app.setCertNumber(citizenId);
							app.setCertName(personName);
							state = STATE_300_WAIT_IMG;
							updateUi(state);
						} else {
							state = STATE_201_PHOTOING;
							updateUi(state);
						}
					}
				} else if (state == STATE_300_WAIT_IMG || state == STATE_301_PHOTOING || state == STATE_305_FAIL_STATE) {
					// Any emblem-side state other than 310 opens the scanner for side 1.
					Intent intent = new Intent(getActivity(), IDCardScanActivity.class);
					intent.putExtra("side", 1);
					intent.putExtra("isvertical", false);
					startActivityForResult(intent, 1501);
				} else if (state == STATE_310_WAIT_PASS) {
					// Validates the dates read from the emblem side against the current time
					// before continuing.
					Date now = new Date();
					Date validStartDate = DateFormatter.parse(validStart, "yyyyMMdd");

					// A permanent ID card is treated as valid until 2199-12-31
					Date validEndDate;
					if (validEnd.equals("长期")) {
						validEndDate = DateFormatter.parse("21991231", "yyyyMMdd");
					} else {
						validEndDate = DateFormatter.parse(validEnd, "yyyyMMdd");
					}

					now.toString();
					validStartDate.toString();
					validEndDate.toString();

					// Both comparisons are strict. For example, with a start of 20150101 and an
					// end of 20250101, a current date in 2020 passes and shows the next fragment,
					// while a date after the end sends the user to 301.
					if (now.after(validStartDate) && now.before(validEndDate)) {
						showIdCompFragment();
					} else {
						state = STATE_301_PHOTOING;
						updateUi(state);
					}
				}
			}
		});
		checkPermissions();
	}

	/**
	 * Asks for one missing permission at a time and returns false as soon as it issues a request.
	 * Each grant in onRequestPermissionsResult calls this again, so the chain moves on to the next
	 * permission.
	 */
	private boolean checkPermissions() {
		// The storage permissions are requested only below Android Q; the camera check runs on
		// every version.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
			if (ContextCompat.checkSelfPermission(this.getContext(),
					Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
				// Codes 102, 101 and 103 must match the cases in onRequestPermissionsResult for
				// write storage, read storage and camera.
				requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						102);
				return false;
			}
			if (ContextCompat.checkSelfPermission(this.getContext(),
					Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
				requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
						101);
				return false;
			}
		}
		if (ContextCompat.checkSelfPermission(this.getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
			requestPermissions(new String[]{Manifest.permission.CAMERA},
					103);
			return false;
		}

		// Reached only when every permission this version needs is already granted.
		return true;
	}

	/**
	 * Opens the analytics page under the class's simple name; onDestroy closes it with the same
	 * TAG.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WoAnalytics.getInstance().startPage(getContext(), TAG);
	}

	/**
	 * The view is inflated and wired before the network check and the observer registration,
	 * because both write to networkTip.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.white_lucency));
		View view = inflater.inflate(R.layout.fragment_id_card_detect, container, false);
		initViews(view);
		checkNetwork();
		// java.util.Observable ignores an observer that is already registered, so a re-created
		// view does not subscribe twice.
		NetworkMonitor.getInstance().addObserver(this);
		return view;
	}

	/**
	 * Removes the subscription so that NetworkMonitor no longer calls update on this fragment once
	 * it is destroyed.
	 */
	@Override
	public void onDestroy() {
		WoAnalytics.getInstance().endPage(getContext(), TAG);
		NetworkMonitor.getInstance().deleteObserver(this);
		super.onDestroy();
	}

	/**
	 * Each case handles one request code. A grant re-runs checkPermissions, and a denial shows a
	 * dialog.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			// Handles the phone-state request code; its dialogs follow the same pattern as the
			// other cases below.
			case 100:
				try {
					if (grantResults.length > 0
							&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
						checkPermissions();
					} else {
						// When the system would not show a rationale, the dialog offers the system
						// settings or exit, and both buttons pop this fragment. Otherwise it
						// offers to ask again with the same code.
						if (!shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE)) {
							AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
							builder.setMessage(
									"权限申请：\n我们需要您开启电话权限，否则无法正常使用App。")
									.setPositiveButton(
											"确定",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int id) {
													Intent intent = new Intent(Settings.ACTION_SETTINGS);
													startActivity(intent);
													onBackPressed();
												}
											})
									.setNegativeButton("退出",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int id) {
													onBackPressed();
												}
											})
									.show();
						} else {
							AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
							builder.setMessage("权限申请：\n我们需要您开启电话权限，否则无法正常使用App。")
									.setPositiveButton(
											"确定",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int id) {
													requestPermissions(
															new String[]{
																	Manifest.permission.READ_PHONE_STATE},
															100);
												}
											})
									.show();
						}
					}
				} catch (Exception e) {
					// Dialog failures are ignored
				}
				break;
			// Read-storage denial; both dialogs are non-cancelable, so the user must pick a
			// button.
			case 101:
				try {
					if (grantResults.length > 0
							&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
						checkPermissions();
					} else {
						// The positive button on the rationale path re-requests with code 101,
						// which loops back into this case.
						if (!shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
							AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
							builder.setCancelable(false)
									.setMessage(
											"权限申请：\n请打开存储读写权限，否则无法申请小号。")
									.setPositiveButton(
											"确定",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int id) {
													Intent intent = new Intent(Settings.ACTION_SETTINGS);
													startActivity(intent);
													onBackPressed();
												}
											})
									.setNegativeButton("退出",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int id) {
													onBackPressed();
												}
											})
									.show();
						} else {
							AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
							builder.setCancelable(false).setMessage("权限申请：\n由于缺少存储读写权限，无法继续申请小号。")
									.setPositiveButton(
											"确定",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int id) {
													requestPermissions(
															new String[]{
																	Manifest.permission.READ_EXTERNAL_STORAGE},
															101);
												}
											})
									.show();
						}
					}
				} catch (Exception e) {
					// Dialog failures are ignored
				}
				break;
			// Write-storage denial, handled like the read-storage case but re-requesting with code
			// 102.
			case 102:
				try {
					if (grantResults.length > 0
							&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
						checkPermissions();
					} else {
						if (!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
							AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
							builder.setCancelable(false)
									.setMessage(
											"权限申请：\n请打开存储读写权限，否则无法申请小号。")
									.setPositiveButton(
											"确定",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int id) {
													Intent intent = new Intent(Settings.ACTION_SETTINGS);
													startActivity(intent);
													onBackPressed();
												}
											})
									.setNegativeButton("退出",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int id) {
													onBackPressed();
												}
											})
									.show();
						} else {
							AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
							builder.setCancelable(false)
									.setMessage("权限申请：\n请打开存储读写权限，否则无法申请小号。")
									.setPositiveButton(
											"确定",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int id) {
													requestPermissions(
															new String[]{
																	Manifest.permission.WRITE_EXTERNAL_STORAGE},
															102);
												}
											})
									.show();
						}
					}
				} catch (Exception e) {
					// Dialog failures are ignored
				}
				break;
			// Camera denial; without this grant the scanner launched by the buttons cannot take
			// photos.
			case 103:
				try {
					if (grantResults.length > 0
							&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
						checkPermissions();
					} else {
						if (!shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
							AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
							builder.setMessage("权限申请：\n我们需要您开启照相和录像权限进行身份校验，否则不能申请小号。")
									.setPositiveButton(
											"确定",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int id) {
													Intent intent = new Intent(Settings.ACTION_SETTINGS);
													startActivity(intent);
													onBackPressed();
												}
											})
									.setNegativeButton("退出",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int id) {
													onBackPressed();
												}
											})
									.show();
						} else {
							AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
							builder.setMessage("权限申请：\n我们需要您开启照相和录像权限进行身份校验，否则不能申请小号。")
									.setPositiveButton(
											"确定",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int id) {
													requestPermissions(
															new String[]{
																	Manifest.permission.CAMERA},
															103);
												}
											})
									.show();
						}
					}
				} catch (Exception e) {
					// Dialog failures are ignored
				}
				break;
			default:
				break;
		}
	}

	/**
	 * type 1 carries the portrait-side recognition and type 2 the emblem side, matching the type
	 * passed to UploadTask in onActivityResult.
	 */
	@Override
	public void onUploadResult(int type, JSONObject obj) {
		// A missing key throws JSONException, so a partial result lands in the 205 fail state with
		// the parse-error message rather than showing half the fields.
		if (type == 1) {
			try {
				// rtn 0 means success; any other value uses "err" if present, otherwise the fixed
				// portrait-side message.
				int resultCode = obj.getInt("rtn");
				if (resultCode == 0) {
					JSONObject result = obj.getJSONObject("idcard_ocr_result");
					labelFirst.setText("姓名：");
					labelSecond.setText("性别：");
					labelThird.setText("民族：");
					labelFourth.setText("出生日期：");
					labelFifth.setText("居住地址：");
					labelSixth.setText("身份证号：");
					valueFirst.setText(result.getString("name"));
					valueSecond.setText(result.getString("gender"));
					valueThird.setText(result.getString("nation"));
					valueFourth.setText(result.getString("birthday"));
					valueFifth.setText(result.getString("address"));
					valueSixth.setText(result.getString("citizen_id"));
					labelThird.setVisibility(View.VISIBLE);
					valueThird.setVisibility(View.VISIBLE);
					row1Layout.setVisibility(View.VISIBLE);
					row2Layout.setVisibility(View.VISIBLE);
					row3Layout.setVisibility(View.VISIBLE);
					// These two values are what the 210 capture branch compares and stores on the
					// application object.
					citizenId = result.getString("citizen_id");
					personName = result.getString("name");
					result.getString("address");
					state = STATE_210_WAIT_PASS;
					updateUi(state);
				} else {
					if (obj.has("err")) {
						errorMessage = obj.getString("err");
					} else {
						errorMessage = "身份证识别头像面结果错误";
					}
					state = STATE_205_FAIL_STATE;
					updateUi(state);
				}
			} catch (JSONException e) {
				// Shown as the 205 hint through errorMessage, which updateUi reads.
				errorMessage = "数据解析失败，请稍后再试。";
				state = STATE_205_FAIL_STATE;
				updateUi(state);
			}
		}

		// Emblem-side result, reusing the first two label rows for the validity period and issuing
		// authority.
		if (type == 2) {
			try {
				int resultCode = obj.getInt("rtn");
				if (resultCode == 0) {
					JSONObject result = obj.getJSONObject("idcard_ocr_result");
					labelFirst.setText("有效期：");
					labelSecond.setText("签发机关：");

					// For example, begin 20150101 and end 20250101 are shown as "20150101 -
					// 20250101".
					valueFirst.setText(result.getString("valid_date_begin") + " - " + result.getString("valid_date_end"));
					valueSecond.setText(result.getString("agency"));
					labelThird.setVisibility(View.GONE);
					valueThird.setVisibility(View.GONE);
					row1Layout.setVisibility(View.INVISIBLE);
					row2Layout.setVisibility(View.INVISIBLE);
					row3Layout.setVisibility(View.INVISIBLE);

					// Stored raw so that the 310 capture branch can parse them as yyyyMMdd or
					// check for the permanent marker.
					validStart = result.getString("valid_date_begin");
					validEnd = result.getString("valid_date_end");
					state = STATE_310_WAIT_PASS;
					updateUi(state);
				} else {
					if (obj.has("err")) {
						errorMessage = obj.getString("err");
					} else {
						errorMessage = "身份证识别国徽面结果错误";
					}
					state = STATE_305_FAIL_STATE;
					updateUi(state);
				}
			} catch (JSONException e) {
				errorMessage = "数据解析失败，请稍后再试。";
				state = STATE_305_FAIL_STATE;
				updateUi(state);
			}
		}
	}

	/**
	 * Pops the fragment manager's back stack; the permission dialogs and the result cases 11100
	 * and 12000 also leave this screen this way.
	 */
	@Override
	public void onBackPressed() {
		getFragmentManager().popBackStack();
	}

	/**
	 * Built without a Looper argument, so it runs on the looper of the thread that creates the
	 * fragment. update may post to it from any thread, and the views are only touched here.
	 */
	Handler messageHandler = new Handler(new Handler.Callback() {

		// Time stamp of the most recent network-switch message, used to drop stale hide requests.
		private long lastId;

		@Override
		public boolean handleMessage(@NonNull Message msg) {
			switch (msg.what) {
				case 1:
					// Hide the tip only if no newer network change was shown since
					Bundle extras = msg.getData();
					long id = extras.getLong("id");
					// For example, a switch at t=0 with id A and another at t=4 with id B: the
					// hide for A arrives at t=10 and is skipped, and the hide for B hides the tip
					// at t=14.
					if (lastId == id) {
						networkTip.setVisibility(View.INVISIBLE);
					}
					break;
				// Disconnected tip; it has no delayed hide, so it stays until a switch message
				// replaces it.
				case 2:
					networkTip.setVisibility(View.VISIBLE);
					networkTip.setText("网络已中断，当前无法申请小号");
					break;
				// Shows the new network name and schedules a hide in 10 seconds, carrying the same
				// id in its extras.
				case 3:
					Bundle extra = msg.getData();
					String networkName = extra.getString("network");
					networkTip.setVisibility(View.VISIBLE);
					networkTip.setText("网络已切换，当前网络为" + networkName);
					Message toast = new Message();
					toast.what = 1;
					toast.setData(extra);
					messageHandler.sendMessageDelayed(toast, 10000);
					// Updated after posting the delayed message; this is safe because the message
					// cannot be handled before this method returns on the same looper.
					lastId = extra.getLong("id");
					break;
			}
			return false;
		}
	});

	/**
	 * Any Boolean argument, true or false, is treated as a disconnect; a String argument is
	 * treated as the new network's name.
	 */
	@Override
	public void update(Observable o, Object arg) {
		if (o instanceof NetworkMonitor) {
			if (arg instanceof Boolean) {
				messageHandler.sendEmptyMessage(2);
			} else if (arg instanceof String) {
				String networkName = (String) arg;
				Message message = new Message();
				message.what = 3;
				Bundle bundle = new Bundle();
				bundle.putString("network", networkName);
				// The current time in milliseconds identifies this switch, so the handler can
				// match its delayed hide.
				bundle.putLong("id", new Date().getTime());
				message.setData(bundle);
				messageHandler.sendMessage(message);
			}
		}
	}

	/**
	 * 1001 and 1501 are scanner results; 11100 and 10000 dismiss confirmDialog; 12000 is the next
	 * fragment's result.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
			// On success the scanner returns the image under "idcardImg"; on cancel the state
			// falls back to the portrait wait state.
			case 1001:
				if (resultCode == Activity.RESULT_OK) {
					byte[] resultImg = data.getByteArrayExtra("idcardImg");
					frontImageBytes = resultImg;
					// The bitmap is stretched to the preview's size on each axis independently.
					// For example, a 1600x1000 photo in an 800x500 view gives sx = sy = 0.5 and an
					// 800x500 bitmap, while a 400x400 view would distort it.
					Bitmap previewBitmap = BitmapFactory.decodeByteArray(resultImg, 0, resultImg.length);
					float sx = (float) previewImage.getWidth() / previewBitmap.getWidth();
					float sy = (float) previewImage.getHeight() / previewBitmap.getHeight();
					Matrix matrix = new Matrix();
					matrix.postScale(sx, sy);
					Bitmap newBitmap = Bitmap.createBitmap(previewBitmap, 0, 0,
							previewBitmap.getWidth(), previewBitmap.getHeight(), matrix, true);
					previewImage.setImageBitmap(newBitmap);
					// The analytics event carries a millisecond timestamp; the card image and the
					// ticket stay out of it.
					Map<String, Object> onUploadApi = new HashMap<>();
					onUploadApi.put("time", DateFormatter.format(new Date(), "yyyyMMddHHmmssSSS"));
					WoAnalytics.getInstance().onEventObject("click", "ocr", onUploadApi, getContext());
					// The ticket from the application object goes with type 1 and the portrait
					// bytes; the result arrives in onUploadResult.
					UploadTask uploadTask = new UploadTask(getActivity(), app.getTicket(), 1, frontImageBytes);
					uploadTask.setCallback(this);
					uploadTask.execute();
				} else {
					state = STATE_200_WAIT_IMG;
					updateUi(state);
				}
				break;
			// Same flow as 1001 for the emblem side, uploading as type 2 and falling back to the
			// emblem wait state on cancel.
			case 1501:
				if (resultCode == Activity.RESULT_OK) {
					byte[] resultImg = data.getByteArrayExtra("idcardImg");
					backImageBytes = resultImg;
					Bitmap previewBitmap = BitmapFactory.decodeByteArray(resultImg, 0, resultImg.length);
					float sx = (float) previewImage.getWidth() / previewBitmap.getWidth();
					float sy = (float) previewImage.getHeight() / previewBitmap.getHeight();
					Matrix matrix = new Matrix();
					matrix.postScale(sx, sy);
					Bitmap newBitmap = Bitmap.createBitmap(previewBitmap, 0, 0,
							previewBitmap.getWidth(), previewBitmap.getHeight(), matrix, true);
					previewImage.setImageBitmap(newBitmap);
					Map<String, Object> onUploadApi = new HashMap<>();
					onUploadApi.put("time", DateFormatter.format(new Date(), "yyyyMMddHHmmssSSS"));
					WoAnalytics.getInstance().onEventObject("click", "ocr", onUploadApi, getContext());
					UploadTask uploadTask = new UploadTask(getActivity(), app.getTicket(), 2, backImageBytes);
					uploadTask.setCallback(this);
					uploadTask.execute();
				} else {
					state = STATE_300_WAIT_IMG;
					updateUi(state);
				}
				break;
			// Reports a cancel to this fragment's own target with its target request code, then
			// leaves the screen.
			case 11100:
				confirmDialog.dismiss();
				Intent intent = new Intent();
				getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, intent);
				onBackPressed();
				break;
			// RESULT_OK opens the device network settings; the dialog is dismissed either way.
			case 10000:
				if (resultCode == Activity.RESULT_OK) {
					NetworkUtil.openNetworkSettings(getActivity());
				}
				confirmDialog.dismiss();
				break;
			// A success from the next step is passed on as RESULT_OK to this fragment's target
			// before popping. A cancel pops without notifying it, and other result codes do
			// nothing.
			case 12000:
				if (resultCode == Activity.RESULT_OK) {
					Intent dataIntent = new Intent();
					getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, dataIntent);
					onBackPressed();
				} else if (resultCode == Activity.RESULT_CANCELED) {
					onBackPressed();
				}
				break;
			default:
				break;
		}
	}
}
