/*
 * Lists the on/off time cycles for the number passed as the "minorNumber" argument. TimeSlotTask
 * loads the raw timeslot strings, and onResult turns them into CycleItems, adding default work-day
 * and rest-day entries when either is missing. It then fills listData for CycleListAdapter.
 * Flipping a switch, or returning edited times from TimeSettingFragment under request code 4800,
 * starts a CycleSaveTask. Its onSaved callback updates the matching CycleItem and rebuilds the
 * list. Errors from either task go to showErrorDialog, whose dialog answers with request code 1000
 * or 1100.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.calls.CycleListAdapter;
import app.task.CycleSaveTask;
import app.task.TimeSlotTask;
import app.model.CycleItem;
import app.listener.BackListener;
import app.util.DateFormatter;
import app.util.NetworkUtil;

import com.example.punch.clock.WoAnalytics;
import com.zennelia.chinaunicom.wxh.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class MinorCycleFragment extends Fragment
		implements
		BackListener,
		CycleListAdapter.OnCycleSwitchListener,
		TimeSlotTask.TimeSlotCallback,
		CycleSaveTask.SaveCallback {
	private static final String TAG = MinorCycleFragment.class.getSimpleName();
	String minorNumber;
	/**
	 * Positions in this list match the rows in listData; onTimeSlotClick, onCycleSwitched and
	 * onSaved all use the row index to look items up here.
	 */
	ArrayList<CycleItem> cycleItems;
	TextView titleView;
	ImageView backButton;
	ListView listView;
	/**
	 * Shared with cycleAdapter; change it in place and then call notifyDataSetChanged, or the list
	 * will not redraw.
	 */
	ArrayList<HashMap<String, Object>> listData;
	CycleListAdapter cycleAdapter;
	ConfirmDialogFragment errorDialog;
	TimeSettingFragment timeDetailFragment;

	private void setupList() {
		getActivity().getSharedPreferences("wxh", Context.MODE_PRIVATE);

		titleView.setText(minorNumber);

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});

		loadCycles();
		listData = new ArrayList<HashMap<String, Object>>();
		// Empty key and id arrays are passed, so the rows come from listData and the adapter
		// itself.
		cycleAdapter = new CycleListAdapter(getContext(),
				listData, R.layout.listitem_cycle, new String[0], new int[0]);

		cycleAdapter.setCycleSwitchListener(this);

		listView.setAdapter(cycleAdapter);
	}

	private void loadCycles() {
		TimeSlotTask task = new TimeSlotTask(getActivity(), minorNumber);
		task.setCallback(this);
		task.execute();
	}

	private void bindViews(View view) {
		backButton = view.findViewById(R.id.backbutton);
		titleView = view.findViewById(R.id.headtitle);
		listView = view.findViewById(R.id.listview);
	}

	private void showErrorDialog(int error) {
		// Codes -10001 to -10003 give network dialogs with a settings button and request code
		// 1000; any other code gives a system dialog with no positive button and code 1100.
		switch (error) {
			case -10001:
				errorDialog = ConfirmDialogFragment.newInstance("提醒：网络异常",
						"网络未打开，请检查您的网络", "设置网络", "关闭");
				errorDialog.setTargetFragment(this, 1000);
				errorDialog.show(getFragmentManager(), null);
				break;
			case -10002:
				errorDialog = ConfirmDialogFragment.newInstance("提醒：网络访问超时",
						"网络访问超时，请检查您的网络", "设置网络", "关闭");
				errorDialog.setTargetFragment(this, 1000);
				errorDialog.show(getFragmentManager(), null);
				break;
			case -10003:
				errorDialog = ConfirmDialogFragment.newInstance("提醒：网络访问异常",
						"网络访问异常，请检查您的网络", "设置网络", "关闭");
				errorDialog.setTargetFragment(this, 1000);
				errorDialog.show(getFragmentManager(), null);
				break;
			default:
				errorDialog = ConfirmDialogFragment.newInstance("提醒：系统异常",
						"系统异常，请稍后再试", null, "关闭");
				errorDialog.setTargetFragment(this, 1100);
				errorDialog.show(getFragmentManager(), null);
				break;
		}
	}

	@Override
	public void onResult(ArrayList<String> resultTimeslots, int error) {
		if (error != 0) {
			showErrorDialog(error);
		} else {
			cycleItems = new ArrayList<CycleItem>();
			boolean hasWorkDay = false;
			boolean hasRestDay = false;
			for (int i = 0; i < resultTimeslots.size(); ++i) {
				// Only the first day of the first field decides the week type. For
				// "6:7,08002000,0", day 6 is not below 6, so the item string becomes
				// "1,6:7,08002000,0".
				String splits[] = resultTimeslots.get(i).split(",");
				int workDayType = Integer.parseInt(splits[0].split(":")[0]);
				String weekType;
				String timeSet = resultTimeslots.get(i);
				if (workDayType < 6) {
					weekType = "0";
					hasWorkDay = true;
				} else {
					weekType = "1";
					hasRestDay = true;
				}
				cycleItems.add(new CycleItem(weekType + "," + timeSet));
			}

			// The defaults go after the loaded rows, so the loaded rows keep their indices, and
			// the list always holds at least one work-day row and one rest-day row.
			if (!hasWorkDay) {
				cycleItems.add(new CycleItem("0,1:2:3:4:5,08002000,0"));
			}
			if (!hasRestDay) {
				cycleItems.add(new CycleItem("1,6:7,08002000,0"));
			}

			// Rows are appended without clearing listData first.
			for (CycleItem cycleItem : cycleItems) {
				listData.add(cycleItem.toListItem());
			}

			cycleAdapter.notifyDataSetChanged();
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
		getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.tab_sub_color));

		View view = inflater.inflate(R.layout.minorcycle, container, false);

		if (getArguments() != null) {
			minorNumber = getArguments().getString("minorNumber");
		}


		// 找到控件显示
		bindViews(view);
		// 设置 View
		setupList();

		return view;
	}

	@Override
	public void onDestroy() {
		WoAnalytics.getInstance().endPage(getContext(), TAG);
		super.onDestroy();
	}

	@Override
	public void onTimeSlotClick(int index) {
		timeDetailFragment = new TimeSettingFragment();
		Bundle bundle = new Bundle();
		// The index comes back as "i" in the 4800 result, so the edited cycle can be saved at the
		// same position.
		bundle.putInt("i", index);
		bundle.putString("timeSet", cycleItems.get(index).toString());
		timeDetailFragment.setArguments(bundle);
		timeDetailFragment.setTargetFragment(this, 4800);
		if (!timeDetailFragment.isAdded()) {
			// Hides whatever currently fills main_content and adds the editor on the back stack,
			// so Back returns to this list.
			getActivity().getSupportFragmentManager()
					.beginTransaction()
					.hide(getActivity().getSupportFragmentManager().findFragmentById(
							R.id.main_content))
					.add(R.id.main_content,
							timeDetailFragment, "timeDetailFragment").addToBackStack(null)
					.commit();
		} else {
			getActivity().getSupportFragmentManager()
					.beginTransaction()
					.hide(getActivity().getSupportFragmentManager().findFragmentById(
							R.id.main_content))
					.show(timeDetailFragment).addToBackStack(null).commit();
		}
	}

	@Override
	public void onBackPressed() {
		// 返回上一级目录
		getFragmentManager().popBackStack();
	}

	@Override
	public void onCycleSwitched(int index, boolean on) {
		CycleItem cycleItem = cycleItems.get(index);
		// These analytics fields mirror the arguments passed to CycleSaveTask below; the timestamp
		// has millisecond precision.
		Map<String, Object> params = new HashMap();
		params.put("subMdn", minorNumber);
		params.put("position", index);
		params.put("weekType", cycleItem.getWeekType());
		params.put("setType", on ? "1" : "0");
		params.put("timeset", cycleItem.getTimeSet());
		params.put("time", DateFormatter.format(new Date(), "yyyyMMddHHmmssSSS"));

		WoAnalytics.getInstance().onEventObject("click", "setMinorCyclePowerOnOff", params, getContext());

		// The on/off state is sent as "1" or "0"; cycleItems and the list stay unchanged until
		// onSaved reports success.
		CycleSaveTask task = new CycleSaveTask(getActivity(), minorNumber, index, cycleItem.getWeekType(),
				on ? "1" : "0", cycleItem.getTimeSet());
		task.setCallback(this);
		task.execute();
	}

	@Override
	public void onSaved(int index, String weekType, String onOff, String timeSet, int error) {
		if (error != 0) {
			showErrorDialog(error);
		} else {
			CycleItem cycleItem = cycleItems.get(index);
			cycleItem.setWeekType(weekType);
			cycleItem.setEnabled(onOff.equals("1"));
			// The first field is split on ':' into days, and the second gives the start and end
			// times. For example, "1:2:3:4:5,08002000" gives days 1 to 5, start "0800" and end
			// "2000".
			String[] timeSetSplits = timeSet.split(",");
			cycleItem.setTimes(new ArrayList<String>(Arrays.asList(timeSetSplits[0].split(":"))));
			cycleItem.setStartTime(timeSetSplits[1].substring(0, 4));
			cycleItem.setEndTime(timeSetSplits[1].substring(4));
			// The whole list is rebuilt from cycleItems rather than patching the single row that
			// changed.
			listData.clear();
			for (CycleItem cycleItem1 : cycleItems) {
				listData.add(cycleItem1.toListItem());
			}
			cycleAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 1000:
				// The dialog is dismissed whichever button was pressed.
				if (resultCode == Activity.RESULT_OK) {
					NetworkUtil.openNetworkSettings(getActivity());
				}
				errorDialog.dismiss();
				break;
			case 1100:
				errorDialog.dismiss();
				break;
			case 4800:
				if (resultCode == Activity.RESULT_OK) {
					// The index falls back to -1 when the extra is missing.
					int i = data.getIntExtra("i", -1);
					String timeSet = data.getStringExtra("timeSet");
					// Field 0 is sent as the week type and field 3 as the on/off flag, while
					// fields 1 and 2 are joined again as the time set. For example,
					// "0,1:2:3:4:5,08002000,1" sends week type "0", flag "1" and time set
					// "1:2:3:4:5,08002000".
					String timeSetSplits[] = timeSet.split(",");
					CycleSaveTask task = new CycleSaveTask(getActivity(), minorNumber, i,
							timeSetSplits[0], timeSetSplits[3], timeSetSplits[1] + "," + timeSetSplits[2]);
					task.setCallback(this);
					task.execute();
				}
				break;
		}
	}
}
