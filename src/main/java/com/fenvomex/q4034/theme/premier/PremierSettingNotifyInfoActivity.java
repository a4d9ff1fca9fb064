/*
 * Builds a notification settings screen made of two table widgets: seven on/off switch rows, each
 * tied to a key in the app's SQLite running-data store, and one row that opens the user manual.
 * onCreate sets the layout and finds both tables, creates the database helper, fills the tables in
 * createList, and only then calls commit on each. initDb has to run before createList, because
 * every switch reads its starting state through the helper. Each switch writes its new state back
 * as a string on every toggle, so nothing needs saving when the screen closes. A click on the
 * first row of the second table opens HtmlContentActivity with a title and a raw resource id.
 */
package com.fenvomex.q4034.theme.premier;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.dina.ui.model.ViewItem;
import br.com.dina.ui.widget.UITableView;

import com.fenvomex.q4034.CommonAttributes;
import com.fenvomex.q4034.IBraceletplusSQLiteHelper;
import com.fenvomex.q4034.R;

import me.imid.view.SwitchButton;

public class PremierSettingNotifyInfoActivity extends Activity {
	private RelativeLayout rlLocalCity;
	UITableView functionSetting;
	UITableView otherSetting;
	/**
	 * Value text of the manual row; createList assigns it and sets it to empty text.
	 */
	private TextView tvData;
	/**
	 * Created in initDb and passed to the static getRunningData and addRunningData calls, both
	 * when a switch's starting state is read and when a toggle is stored.
	 */
	private IBraceletplusSQLiteHelper iBraceletplusHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_notify_premier);
		this.functionSetting = ((UITableView) this
				.findViewById(R.id.function_setting));
		this.otherSetting = ((UITableView) this
				.findViewById(R.id.other_setting));
		// Must come before createList, which passes iBraceletplusHelper to getRunningData for
		// every switch; called in the other order, the helper would still be null there.
		initDb();
		createList();
		// Called only after createList has added every ViewItem to both tables.
		functionSetting.commit();
		otherSetting.commit();

		// The back row closes this screen; no result is set for the caller.
		LinearLayout llBack = (LinearLayout) findViewById(R.id.llBack);
		llBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	/**
	 * Opens the helper with the shared database name and version constants, so it uses the same
	 * store as the rest of the app.
	 */
	private void initDb() {
		iBraceletplusHelper = new IBraceletplusSQLiteHelper(this,
				CommonAttributes.APP_DBNAME, null,
				CommonAttributes.APP_DBVER);
	}

	/**
	 * Builds seven switch rows in functionSetting, then one manual row in otherSetting. Each
	 * switch row follows the same steps: inflate the row layout, set title and subtitle, load the
	 * stored flag, attach a listener that stores changes, and append the row. The order of
	 * appending sets the index a click reports, from 0 for anti-lost to 6 for vibrate mode.
	 */
	private void createList() {
		LayoutInflater mInflater = (LayoutInflater) getSystemService(this.LAYOUT_INFLATER_SERVICE);
		UITableView.ClickListener userListener = new FunctionSettingClickListener();
		this.functionSetting.setClickListener(userListener);

		// Inflated with no parent; the row is attached later through the ViewItem.
		RelativeLayout view = (RelativeLayout) mInflater.inflate(
				R.layout.setting_function_switch_view, null);
		TextView tvFunction = (TextView) view
				.findViewById(R.id.setting_function_title);
		tvFunction.setText(getString(R.string.setting_notify_base_function_anti_lost));
		TextView tvFunction2 = (TextView) view
				.findViewById(R.id.setting_function_sub_title);
		tvFunction2.setText(getString(R.string.setting_notify_base_function_anti_lost_desc));
		View checkboxView = view.findViewById(R.id.switch_id);
		// If the layout has no Checkable switch_id view, the row is still added, just without a
		// working switch.
		if (checkboxView != null && checkboxView instanceof Checkable) {
			SwitchButton cb = (SwitchButton) checkboxView;
			// Flags are stored as strings; Boolean.valueOf returns true only for "true" in any
			// letter case. With nothing stored, the default "false" applies here, so anti-lost
			// starts off, unlike the other six switches, which default to "true".
			cb.setChecked(Boolean.valueOf(IBraceletplusSQLiteHelper.getRunningData(
					iBraceletplusHelper,
					CommonAttributes.P_ENABLE_ANTI_LOST,
					String.valueOf(false))));
			// The listener is attached after setChecked, so setting the starting state does not
			// write it straight back to the database; only user toggles are stored.
			cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// Each toggle stores "true" or "false" under the key, for example
					// P_ENABLE_ANTI_LOST becomes "true" when the switch is turned on.
					IBraceletplusSQLiteHelper
							.addRunningData(iBraceletplusHelper,
									CommonAttributes.P_ENABLE_ANTI_LOST,
									String.valueOf(isChecked));
				}

			});
		}
		// Index 0 in functionSetting.
		ViewItem viewItem = new ViewItem(view);
		this.functionSetting.addViewItem(viewItem);
		
		RelativeLayout view2 = (RelativeLayout) mInflater.inflate(
				R.layout.setting_function_switch_view, null);
		TextView tvFunction2_1 = (TextView) view2
				.findViewById(R.id.setting_function_title);
		tvFunction2_1.setText(getString(R.string.setting_notify_base_function_remote_control_music));
		TextView tvFunction2_2 = (TextView) view2
				.findViewById(R.id.setting_function_sub_title);
		tvFunction2_2.setText(getString(R.string.setting_notify_base_function_remote_control_music_desc));
		// checkboxView is reused for each row; every row looks it up again from its own inflated
		// view.
		checkboxView = view2.findViewById(R.id.switch_id);
		if (checkboxView != null && checkboxView instanceof Checkable) {
			SwitchButton cb = (SwitchButton) checkboxView;
			// Default "true": remote music control counts as on until the user turns it off.
			cb.setChecked(Boolean.valueOf(IBraceletplusSQLiteHelper.getRunningData(
					iBraceletplusHelper,
					CommonAttributes.P_ENABLE_REMOTE_CONTROL_MUSIC,
					String.valueOf(true))));
			cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					IBraceletplusSQLiteHelper
							.addRunningData(iBraceletplusHelper,
									CommonAttributes.P_ENABLE_REMOTE_CONTROL_MUSIC,
									String.valueOf(isChecked));
				}

			});
		}
		// Index 1.
		ViewItem viewItem2 = new ViewItem(view2);
		this.functionSetting.addViewItem(viewItem2);
		
		RelativeLayout view3 = (RelativeLayout) mInflater.inflate(
				R.layout.setting_function_switch_view, null);
		TextView tvFunction3_1 = (TextView) view3
				.findViewById(R.id.setting_function_title);
		tvFunction3_1.setText(getString(R.string.setting_notify_base_function_remote_control_camera));
		TextView tvFunction3_2 = (TextView) view3
				.findViewById(R.id.setting_function_sub_title);
		tvFunction3_2.setText(getString(R.string.setting_notify_base_function_remote_control_camera_desc));
		checkboxView = view3.findViewById(R.id.switch_id);
		if (checkboxView != null && checkboxView instanceof Checkable) {
			SwitchButton cb = (SwitchButton) checkboxView;
			// Default "true" for remote camera control.
			cb.setChecked(Boolean.valueOf(IBraceletplusSQLiteHelper.getRunningData(
					iBraceletplusHelper,
					CommonAttributes.P_ENABLE_REMOTE_CONTROL_CAMERA,
					String.valueOf(true))));
			cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					IBraceletplusSQLiteHelper
							.addRunningData(iBraceletplusHelper,
									CommonAttributes.P_ENABLE_REMOTE_CONTROL_CAMERA,
									String.valueOf(isChecked));
				}

			});
		}
		// Index 2.
		ViewItem viewItem3 = new ViewItem(view3);
		this.functionSetting.addViewItem(viewItem3);
		
		RelativeLayout view4 = (RelativeLayout) mInflater.inflate(
				R.layout.setting_function_switch_view, null);
		TextView tvFunction4_1 = (TextView) view4
				.findViewById(R.id.setting_function_title);
		tvFunction4_1.setText(getString(R.string.setting_notify_base_function_new_call));
		TextView tvFunction4_2 = (TextView) view4
				.findViewById(R.id.setting_function_sub_title);
		tvFunction4_2.setText(getString(R.string.setting_notify_base_function_new_call_desc));
		checkboxView = view4.findViewById(R.id.switch_id);
		if (checkboxView != null && checkboxView instanceof Checkable) {
			SwitchButton cb = (SwitchButton) checkboxView;
			// Default "true" for new-call alerts.
			cb.setChecked(Boolean.valueOf(IBraceletplusSQLiteHelper.getRunningData(
					iBraceletplusHelper,
					CommonAttributes.P_ENABLE_NEW_CALL,
					String.valueOf(true))));
			cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					IBraceletplusSQLiteHelper
							.addRunningData(iBraceletplusHelper,
									CommonAttributes.P_ENABLE_NEW_CALL,
									String.valueOf(isChecked));

				}

			});
		}
		// Index 3.
		ViewItem viewItem4 = new ViewItem(view4);
		this.functionSetting.addViewItem(viewItem4);
		
		RelativeLayout view5 = (RelativeLayout) mInflater.inflate(
				R.layout.setting_function_switch_view, null);
		TextView tvFunction5_1 = (TextView) view5
				.findViewById(R.id.setting_function_title);
		tvFunction5_1.setText(getString(R.string.setting_notify_base_function_new_sms));
		TextView tvFunction5_2 = (TextView) view5
				.findViewById(R.id.setting_function_sub_title);
		tvFunction5_2.setText(getString(R.string.setting_notify_base_function_new_sms_desc));
		checkboxView = view5.findViewById(R.id.switch_id);
		if (checkboxView != null && checkboxView instanceof Checkable) {
			SwitchButton cb = (SwitchButton) checkboxView;
			// Default "true" for new-SMS alerts.
			cb.setChecked(Boolean.valueOf(IBraceletplusSQLiteHelper.getRunningData(
					iBraceletplusHelper,
					CommonAttributes.P_ENABLE_NEW_SMS,
					String.valueOf(true))));
			cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					IBraceletplusSQLiteHelper
							.addRunningData(iBraceletplusHelper,
									CommonAttributes.P_ENABLE_NEW_SMS,
									String.valueOf(isChecked));

				}

			});
		}
		// Index 4.
		ViewItem viewItem5 = new ViewItem(view5);
		this.functionSetting.addViewItem(viewItem5);
		
		RelativeLayout view6 = (RelativeLayout) mInflater.inflate(
				R.layout.setting_function_switch_view, null);
		TextView tvFunction6_1 = (TextView) view6
				.findViewById(R.id.setting_function_title);
		tvFunction6_1.setText(getString(R.string.setting_notify_base_function_new_email));
		TextView tvFunction6_2 = (TextView) view6
				.findViewById(R.id.setting_function_sub_title);
		tvFunction6_2.setText(getString(R.string.setting_notify_base_function_new_email_desc));
		checkboxView = view6.findViewById(R.id.switch_id);
		if (checkboxView != null && checkboxView instanceof Checkable) {
			SwitchButton cb = (SwitchButton) checkboxView;
			// Default "true" for new-email alerts.
			cb.setChecked(Boolean.valueOf(IBraceletplusSQLiteHelper.getRunningData(
					iBraceletplusHelper,
					CommonAttributes.P_ENABLE_NEW_EMAIL,
					String.valueOf(true))));
			cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					IBraceletplusSQLiteHelper
							.addRunningData(iBraceletplusHelper,
									CommonAttributes.P_ENABLE_NEW_EMAIL,
									String.valueOf(isChecked));

				}

			});
		}
		// Index 5.
		ViewItem viewItem6 = new ViewItem(view6);
		this.functionSetting.addViewItem(viewItem6);
		
		RelativeLayout view7 = (RelativeLayout) mInflater.inflate(
				R.layout.setting_function_switch_view, null);
		TextView tvFunction7_1 = (TextView) view7
				.findViewById(R.id.setting_function_title);
		tvFunction7_1.setText(getString(R.string.setting_notify_vibrate_mode));
		TextView tvFunction7_2 = (TextView) view7
				.findViewById(R.id.setting_function_sub_title);
		tvFunction7_2.setText(getString(R.string.setting_notify_vibrate_mode_desc));
		checkboxView = view7.findViewById(R.id.switch_id);
		if (checkboxView != null && checkboxView instanceof Checkable) {
			SwitchButton cb = (SwitchButton) checkboxView;
			// Default "true" for vibrate mode.
			cb.setChecked(Boolean.valueOf(IBraceletplusSQLiteHelper.getRunningData(
					iBraceletplusHelper,
					CommonAttributes.P_ENABLE_VIBRATE_MODE,
					String.valueOf(true))));
			cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					IBraceletplusSQLiteHelper
							.addRunningData(iBraceletplusHelper,
									CommonAttributes.P_ENABLE_VIBRATE_MODE,
									String.valueOf(isChecked));
				}

			});
		}
		// Index 6, the last switch row.
		ViewItem viewItem7 = new ViewItem(view7);
		this.functionSetting.addViewItem(viewItem7);
		
		// The second table has its own listener, because its rows open screens instead of holding
		// switches.
		UITableView.ClickListener infoListener = new OtherSettingClickListener();
		this.otherSetting.setClickListener(infoListener);
		RelativeLayout view8 = (RelativeLayout) mInflater.inflate(
				R.layout.setting_function_popup_view, null);
		TextView tvInfo = (TextView) view8.findViewById(R.id.setting_function_title);
		tvInfo.setText(getString(R.string.user_manual));

		TextView tvInfo3 = (TextView) view8
				.findViewById(R.id.setting_function_sub_title);
		// The subtitle and value text are left empty, so the manual row shows only its title.
		tvInfo3.setText("");

		tvData = (TextView) view8
				.findViewById(R.id.tvData);
		tvData.setText("");
		ViewItem viewItem8 = new ViewItem(view8);
		// The only row in otherSetting, so it reports index 0 when clicked.
		this.otherSetting.addViewItem(viewItem8);
	}

	/**
	 * Passes the result to the superclass and does nothing else.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Only logs the index; switch state is handled by each row's own listener, not by row clicks.
	 */
	private class FunctionSettingClickListener implements UITableView.ClickListener {
		@Override
		public void onClick(int index) {
			Log.d("FunctionSetting", "item clicked: " + index);
		}
	}
	
	private class OtherSettingClickListener implements UITableView.ClickListener {
		@Override
		public void onClick(int index) {
			Log.d("InfoSetting", "item clicked: " + index);
			// Index 0 is the manual row, the only one added to otherSetting; any other index does
			// nothing.
			if (index == 0) {
				Intent intent = new Intent(PremierSettingNotifyInfoActivity.this,
						HtmlContentActivity.class);
				Bundle bundle = new Bundle();
				// The title and the raw resource id are passed under the keys "title_name" and
				// "raw_id", so the receiving activity must read the same keys.
				bundle.putString("title_name",
						getResources().getString(R.string.user_manual));
				bundle.putInt("raw_id", R.raw.usermanual);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
	}
}
