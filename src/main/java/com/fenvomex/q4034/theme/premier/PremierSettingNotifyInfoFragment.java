/*
 * Builds a settings screen with five on/off switches for wristband features and one account row
 * that opens the user manual. onCreateView inflates the layout and, only when getActivity is not
 * null, calls init. init takes the shared SQLite helper from PremierMainActivity, fills the two
 * UITableViews in createList and then commits them. Each switch starts from a value kept in the
 * helper's running data and writes its new state back there when toggled; the anti-lost switch
 * also sends a command to BluetoothLeService. Clicks on the account table are handled by row
 * index, so the order in which createList adds rows decides what index 0 opens.
 */
package com.fenvomex.q4034.theme.premier;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.dina.ui.model.ViewItem;
import br.com.dina.ui.widget.UITableView;

import com.fenvomex.q4034.BluetoothLeService;
import com.fenvomex.q4034.CommonAttributes;
import com.fenvomex.q4034.IBraceletplusSQLiteHelper;
import com.fenvomex.q4034.R;

import me.imid.view.SwitchButton;

public class PremierSettingNotifyInfoFragment extends Fragment {
	private String TAG = "PremierSettingNotifyInfoFragment";
	
    /**
     * Set in onCreateView; AccountSettingClickListener uses it as the Context for the manual
     * Intent.
     */
    private PremierMainActivity mainActivity;
    
    /**
     * Copied from the static PremierMainActivity.iBraceletplusHelper in initDb; every switch reads
     * its start state from it and writes its changes to it.
     */
    private IBraceletplusSQLiteHelper iBraceletplusHelper;
    
    UITableView functionSetting;
    UITableView accountSetting;
    
    private String oldPwd;
    private String newPwd;
    private String newPwd2;
    
    private TextView tvData;
    
    private Thread changePwdThread;
    
    private RelativeLayout rlLocalCity;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
      View fragView = inflater.inflate(R.layout.fragment_setting_notify_premier, container, false);
      mainActivity=(PremierMainActivity)getActivity();
      // With no attached activity the method returns a null view and skips init, so no table is
      // built.
      if(mainActivity==null)
      {
        fragView=null;
      }else
      {
        
        LinearLayout llMenu=(LinearLayout)fragView.findViewById(R.id.llMenu);
        llMenu.setOnClickListener(new View.OnClickListener()
        {

          // The activity is fetched again at click time instead of using the field, so a click
          // that arrives after the fragment is detached does nothing.
          public void onClick(View v)
          {
            PremierMainActivity mainActivity=(PremierMainActivity)getActivity();
            if(mainActivity!=null)
            {
              mainActivity.openPane();
            }
          }
        });

        init(fragView);
      }
      return fragView;
    }
    
    private void init(View v)
  	{
  		functionSetting = (UITableView)v.findViewById(R.id.function_setting);
  		accountSetting = (UITableView)v.findViewById(R.id.account_setting);
  		
  		// initDb must run before createList, because createList reads the stored switch states
  		// through iBraceletplusHelper.
  		initDb();
  		
  		createList();
  		
  		// commit is called only after createList has added every ViewItem, so the rows exist
  		// before each table is committed; if createList returns early, both tables are committed
  		// with no rows.
  		functionSetting.commit();
  		accountSetting.commit();
  		
  		//左滑菜单
        LinearLayout llMenu=(LinearLayout)v.findViewById(R.id.llMenu);
        llMenu.setOnClickListener(new View.OnClickListener()
        {
  
          public void onClick(View v)
          {
            PremierMainActivity mainActivity=(PremierMainActivity)getActivity();
            if(mainActivity!=null)
            {
              mainActivity.openPane();
            }
          }
        });
  		
  	}
  	
  	/**
  	 * Takes the process-wide helper held by PremierMainActivity and opens no database of its own.
  	 */
  	private void initDb()
  	{
  		//全局的SQLITE对象
		iBraceletplusHelper = PremierMainActivity.iBraceletplusHelper;
  	}
  	
    private void createList()
    {
    	PremierMainActivity mainActivity=(PremierMainActivity)getActivity();
    	// Returns before any row is added, which leaves both tables empty.
    	if(mainActivity==null)
    	{
    		return;
    	}
    	
    	LayoutInflater mInflater = (LayoutInflater ) mainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	
    	// The function rows log their index when tapped; each switch acts through its own
    	// checked-change listener instead.
    	FunctionSettingClickListener userListener = new FunctionSettingClickListener();
    	functionSetting.setClickListener(userListener);
    	
        // 防丢器开关
		RelativeLayout view = (RelativeLayout) mInflater.inflate(R.layout.setting_function_switch_view, null);
		TextView tvFunction = (TextView) view.findViewById(R.id.setting_function_title);
		tvFunction.setText(getString(R.string.setting_notify_base_function_anti_lost));
		TextView tvFunction1 = (TextView) view.findViewById(R.id.setting_function_sub_title);
		tvFunction1.setText(getString(R.string.setting_notify_base_function_anti_lost_desc));
		
		View checkboxView = view.findViewById(R.id.switch_id);
		if(checkboxView != null)
		{
			if(checkboxView instanceof Checkable)
			{
				SwitchButton switchButton =(SwitchButton)checkboxView;
				// Boolean.valueOf is true only for the string "true" in any letter case. A missing
				// key falls back to "false" here, so anti-lost starts off, while the other four
				// switches fall back to "true". setChecked runs before the listener is attached,
				// so restoring the stored state neither writes it back nor starts the service.
				switchButton.setChecked(Boolean.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, 
						CommonAttributes.P_ENABLE_ANTI_LOST, 
						String.valueOf(false))));
				switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
				{

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked)
					{
						// The new state is saved first and the service is started afterwards.
						// Example: turning the switch on stores "true" and sends cmd
						// "startRssiMode" with enable true; turning it off sends the same cmd with
						// enable false.
						IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper, 
								CommonAttributes.P_ENABLE_ANTI_LOST, 
								String.valueOf(isChecked));
						//启动防丢器服务
						PremierMainActivity mainActivity=(PremierMainActivity)getActivity();
				        // Without an attached activity the saved value still changes, but no
				        // service command is sent.
				        if(mainActivity!=null)
				        {
				          Intent gattServiceIntent = new Intent(mainActivity, BluetoothLeService.class);
				          Bundle bundle=new Bundle();
				          bundle.putString("cmd", "startRssiMode");
				          bundle.putBoolean("enable", isChecked);
				          gattServiceIntent.putExtras(bundle);
				          gattServiceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				          mainActivity.startService(gattServiceIntent);
				        }
					}
				});
			}
		}
		
		
		ViewItem viewItem = new ViewItem(view);
		functionSetting.addViewItem(viewItem);
		
		// 遥控音乐开关
		RelativeLayout view1 = (RelativeLayout) mInflater.inflate(R.layout.setting_function_switch_view, null);
		TextView tvFunction2 = (TextView) view1.findViewById(R.id.setting_function_title);
		tvFunction2.setText(getString(R.string.setting_notify_base_function_remote_control_music));
		TextView tvFunction3 = (TextView) view1.findViewById(R.id.setting_function_sub_title);
		tvFunction3.setText(getString(R.string.setting_notify_base_function_remote_control_music_desc));
		
		checkboxView = view1.findViewById(R.id.switch_id);
		if(checkboxView != null)
		{
			if(checkboxView instanceof Checkable)
			{
				SwitchButton switchButton =(SwitchButton)checkboxView;
				// Same pattern as anti-lost with key P_ENABLE_REMOTE_CONTROL_MUSIC and a default
				// of true; toggling only saves the value and starts no service.
				switchButton.setChecked(Boolean.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, 
						CommonAttributes.P_ENABLE_REMOTE_CONTROL_MUSIC, 
						String.valueOf(true))));
				switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
				{

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked)
					{
						IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper, 
								CommonAttributes.P_ENABLE_REMOTE_CONTROL_MUSIC, 
								String.valueOf(isChecked));
					}
				});
			}
		}
		
		
		ViewItem viewItem1 = new ViewItem(view1);
		functionSetting.addViewItem(viewItem1);
		
		// 遥控相机开关
		RelativeLayout view2 = (RelativeLayout) mInflater.inflate(R.layout.setting_function_switch_view, null);
		TextView tvFunction4 = (TextView) view2.findViewById(R.id.setting_function_title);
		tvFunction4.setText(getString(R.string.setting_notify_base_function_remote_control_camera));
		TextView tvFunction5 = (TextView) view2.findViewById(R.id.setting_function_sub_title);
		tvFunction5.setText(getString(R.string.setting_notify_base_function_remote_control_camera_desc));
		
		checkboxView = view2.findViewById(R.id.switch_id);
		if(checkboxView != null)
		{
			if(checkboxView instanceof Checkable)
			{
				SwitchButton switchButton =(SwitchButton)checkboxView;
				// Key P_ENABLE_REMOTE_CONTROL_CAMERA, default true; toggling only saves the value.
				switchButton.setChecked(Boolean.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, 
						CommonAttributes.P_ENABLE_REMOTE_CONTROL_CAMERA, 
						String.valueOf(true))));
				switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
				{
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked)
					{
						IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper, 
								CommonAttributes.P_ENABLE_REMOTE_CONTROL_CAMERA, 
								String.valueOf(isChecked));
					}
				});
			}
		}
		
		
		ViewItem viewItem2 = new ViewItem(view2);
		functionSetting.addViewItem(viewItem2);
		
		// 来电开关
		RelativeLayout view3 = (RelativeLayout) mInflater.inflate(R.layout.setting_function_switch_view, null);
		TextView tvFunction6 = (TextView) view3.findViewById(R.id.setting_function_title);
		tvFunction6.setText(getString(R.string.setting_notify_base_function_new_call));
		TextView tvFunction7 = (TextView) view3.findViewById(R.id.setting_function_sub_title);
		tvFunction7.setText(getString(R.string.setting_notify_base_function_new_call_desc));
		
		checkboxView = view3.findViewById(R.id.switch_id);
		if(checkboxView != null)
		{
			if(checkboxView instanceof Checkable)
			{
				SwitchButton switchButton =(SwitchButton)checkboxView;
				// Key P_ENABLE_NEW_CALL, default true; toggling only saves the value.
				switchButton.setChecked(Boolean.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, 
						CommonAttributes.P_ENABLE_NEW_CALL, 
						String.valueOf(true))));
				switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
				{
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked)
					{
						IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper, 
								CommonAttributes.P_ENABLE_NEW_CALL, 
								String.valueOf(isChecked));
					}
				});
			}
		}
		
		
		ViewItem viewItem3 = new ViewItem(view3);
		functionSetting.addViewItem(viewItem3);
		
		// 短信开关
		RelativeLayout view4 = (RelativeLayout) mInflater.inflate(R.layout.setting_function_switch_view, null);
		TextView tvFunction8 = (TextView) view4.findViewById(R.id.setting_function_title);
		tvFunction8.setText(getString(R.string.setting_notify_base_function_new_sms));
		TextView tvFunction9 = (TextView) view4.findViewById(R.id.setting_function_sub_title);
		tvFunction9.setText(getString(R.string.setting_notify_base_function_new_sms_desc));
		
		checkboxView = view4.findViewById(R.id.switch_id);
		if(checkboxView != null)
		{
			if(checkboxView instanceof Checkable)
			{
				SwitchButton switchButton =(SwitchButton)checkboxView;
				// Key P_ENABLE_NEW_SMS, default true; toggling only saves the value.
				switchButton.setChecked(Boolean.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, 
						CommonAttributes.P_ENABLE_NEW_SMS, 
						String.valueOf(true))));
				switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
				{
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked)
					{
						IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper, 
								CommonAttributes.P_ENABLE_NEW_SMS, 
								String.valueOf(isChecked));
					}
				});
			}
		}
		
		// The function table holds five rows, added in this order: anti-lost 0, music 1, camera 2,
		// new call 3, SMS 4, which are the indexes FunctionSettingClickListener logs.
		ViewItem viewItem4 = new ViewItem(view4);
		functionSetting.addViewItem(viewItem4);
    	
    	// The account table gets one row, so the only index its listener can receive from this
    	// list is 0.
    	AccountSettingClickListener accountListener = new AccountSettingClickListener();
    	accountSetting.setClickListener(accountListener);
    	
    	// 用户手册
		RelativeLayout view5 = (RelativeLayout) mInflater.inflate(R.layout.setting_function_popup_view, null);
		TextView tvFunction10 = (TextView) view5.findViewById(R.id.setting_function_title);
		tvFunction10.setText(getString(R.string.user_manual));
		TextView tvFunction11 = (TextView) view5.findViewById(R.id.setting_function_sub_title);
		tvFunction11.setText("");
		// tvData is kept as a field, and here it is only set to empty text.
		tvData = (TextView) view5.findViewById(R.id.tvData);
		tvData.setText("");
		
		// Added as the first and only account row, which makes it index 0 in
		// AccountSettingClickListener.
		ViewItem viewItem5 = new ViewItem(view5);
		accountSetting.addViewItem(viewItem5);
    }

    /**
     * Only logs the tapped index under the tag "FunctionSetting"; switch state is handled by each
     * row's own listener.
     */
    private class FunctionSettingClickListener implements UITableView.ClickListener {

        @Override
        public void onClick(int index) {
        	String msg="item clicked: " + index;
        	
            Log.d("FunctionSetting", msg);
        }
    }

    private class AccountSettingClickListener implements UITableView.ClickListener {

        @Override
        public void onClick(int index) {
        	String msg="item clicked: " + index;
        	
            Log.d("InfoSetting", msg);

            // Index 0 is the user manual row added last in createList; a change in the row order
            // would change what this index opens.
            if (index == 0) {//帮助手册
            	// HtmlContentActivity receives the screen title under "title_name" and the raw
            	// resource id of the manual under "raw_id". The Intent uses mainActivity as its
            	// Context, which onCreateView set only when the fragment was attached.
            	Intent intent = new Intent(mainActivity, HtmlContentActivity.class);
            	Bundle bundle = new Bundle();
            	bundle.putString("title_name", getResources().getString(R.string.user_manual));
            	bundle.putInt("raw_id", R.raw.usermanual);
            	intent.putExtras(bundle);
            	
            	startActivity(intent);
            }

        }
    }

}
