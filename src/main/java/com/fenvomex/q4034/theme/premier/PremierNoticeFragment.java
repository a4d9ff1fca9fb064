package com.fenvomex.q4034.theme.premier;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvomex.q4034.BleFragmentActivity;
import com.fenvomex.q4034.CommonAttributes;
import com.fenvomex.q4034.IBraceletplusSQLiteHelper;
import com.fenvomex.q4034.R;
import com.fenvomex.q4034.utils.NoticeInfo;
import com.fenvomex.q4034.utils.NoticeItem;
import com.fenvomex.q4034.utils.NoticeItems;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PremierNoticeFragment extends Fragment {
	private listNoticeViewAdapter listAdapter = null;
	private List<NoticeInfo> NoticeInfoList;			
	ListView listView;
	private Thread mThread;
	private TextView  tvConnectState;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragView = inflater.inflate(R.layout.fragment_notice_premier, container, false);
		NoticeInfoList = new ArrayList<NoticeInfo>(); 
		ListView listView = (ListView)fragView.findViewById(R.id.notice_listView);
		PremierMainActivity mainActivity = (PremierMainActivity) getActivity();
		if (mainActivity == null) {
			return null;
		}
		this.listAdapter = new listNoticeViewAdapter(mainActivity);  
		listView.setAdapter(listAdapter); 
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
  		@Override
  		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
  		}
  	});
		
		LinearLayout llMenu = (LinearLayout) fragView.findViewById(R.id.llMenu);
		llMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PremierMainActivity mainActivity = (PremierMainActivity) getActivity();
				if (mainActivity != null) {
					mainActivity.openPane();
				}
			}
		});	
		refreshData();
		init(fragView);
		return fragView;
	}
	private void init(View v) {
		tvConnectState = (TextView) v.findViewById(R.id.tvConnectState);
		PremierMainActivity mainActivity = (PremierMainActivity) getActivity();
		if (mainActivity != null) {
			int state = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(
					PremierMainActivity.iBraceletplusHelper, CommonAttributes.P_CUR_BLE_STATE,
					String.valueOf(0)));
			onNotifyBleState(state);
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(CommonAttributes.ACTION_NOTIFY_BLE_STATE_CHANGED);
			mainActivity.registerReceiver(receiver, intentFilter);
		}
	}
	@Override
	public void onDetach() {
		super.onDetach();
		BleFragmentActivity mainActivity = (BleFragmentActivity) getActivity();
		if (mainActivity != null) {
			mainActivity.unregisterReceiver(receiver);
		}
	}
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(CommonAttributes.ACTION_NOTIFY_BLE_STATE_CHANGED)) {
				int state = intent.getIntExtra("state", 0);
				onNotifyBleState(state);
			}
		}
	};
	public void onNotifyBleState(int state) {
		PremierMainActivity mainActivity = (PremierMainActivity) getActivity();
		if (mainActivity != null) {
			Resources res = mainActivity.getResources();
			String stateText = res.getString(R.string.state_disconnected);
			switch (state) {
				case CommonAttributes.ble_disconnected:
					stateText = res.getString(R.string.state_disconnected);
					break;
				case CommonAttributes.ble_connecting:
					stateText = res.getString(R.string.state_connecting);
					break;
				case CommonAttributes.ble_connected:
					stateText = res.getString(R.string.state_connected);
					break;
				case CommonAttributes.ble_connected_completed: 
					stateText = res.getString(R.string.state_connected_completed);
					break;
				case CommonAttributes.ble_connected_failed: 
					stateText = res.getString(R.string.state_connected_failed);
					break;
				case CommonAttributes.ble_send_data_failed: 
					stateText = res.getString(R.string.state_send_data_failed);
					break;
			}
			tvConnectState.setText(stateText);
		}
	}
	public synchronized void refreshData()
	{
		NoticeInfoList.clear();
		
		// Load notices on a worker thread unless a load is already running
		if (mThread == null || !mThread.isAlive()) {
			mThread = new Thread() {
				@Override
				public void run() {
		    		// Loaded into a list of its own, which the handler puts in place on the UI thread
		    		List<NoticeInfo> loadedList = new ArrayList<NoticeInfo>();
		    		boolean bResult = getUnReadNotices(loadedList);
		    		Message message = new Message();
		    		message.obj = loadedList;
				    if (bResult) {
					    message.what = 1;
					} else {
						message.what = 0;
				}
				handler.sendMessage(message);	
				}
			};
			mThread.start();
		}
	} 
	public boolean getListDemoData() {
		
		NoticeInfo			noticeInfoRec;
		
        noticeInfoRec = new NoticeInfo();
        noticeInfoRec.setTitle("\ufffd\ufffd\ufffd\u0575\ufffd\ufffd\ufffd\ufffd\u02bc\ufffd");
        noticeInfoRec.setDate("2014-06-06 10:00");
        NoticeInfoList.add(noticeInfoRec);
        
        noticeInfoRec = new NoticeInfo();
        noticeInfoRec.setTitle("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u027d\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
        noticeInfoRec.setDate("2014-06-06 15:00");
        NoticeInfoList.add(noticeInfoRec);

        noticeInfoRec = new NoticeInfo();
        noticeInfoRec.setTitle("\ufffd\ufffd\ufffd\ufffd\ufffd\u05bb\ufffd\ufffd\ubfea\ufffd\ufffd\ufffd10\ufffd\ufffd");
        noticeInfoRec.setDate("2014-06-06 20:00");
        NoticeInfoList.add(noticeInfoRec);
        
        return true;
	}
	public boolean getUnReadNotices(List<NoticeInfo> loadedList) {
		
		NoticeInfo			noticeInfoRec;
		
		BleFragmentActivity mainActivity = (BleFragmentActivity) getActivity();
		if (mainActivity == null) {
			return false;
		}
		
		NoticeItems noticeItems 	= IBraceletplusSQLiteHelper.getNotices(BleFragmentActivity.iBraceletplusHelper, 1);
		HashMap<Integer, NoticeItem> hmapNoticeItems = noticeItems.getAllNoticeItems();
		Iterator<Map.Entry<Integer, NoticeItem>> iter = hmapNoticeItems.entrySet().iterator();
	    while (iter.hasNext()) {
	    	Map.Entry<Integer, NoticeItem> entry = iter.next();
	    	Integer key = entry.getKey();
	    	NoticeItem val = entry.getValue();
	    	
	    	noticeInfoRec = new NoticeInfo();
	    	noticeInfoRec.setKey(key);
	    	noticeInfoRec.setTitle(val.getmContent());
	    	noticeInfoRec.setDate(val.getmDate());
	    	loadedList.add(noticeInfoRec);
	    }
        return true;
	}
	
	 @SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {  
	        @Override
	        public void handleMessage(Message msg) {  
	            switch (msg.what) {
	            
	            case 0:
	            	listAdapter.notifyDataSetChanged();
	                break;
	            case 1:
	            	NoticeInfoList = (List<NoticeInfo>) msg.obj;
	            	listAdapter.notifyDataSetChanged();
	                break;
	            }  
	        }  
	};  
		
	class listNoticeViewAdapter extends BaseAdapter implements AdapterView.OnItemSelectedListener {
		private LayoutInflater layoutInflater;  
		Context local_context;
		float xDown=0,yDown=0,xUp=0,yUp=0;
		
		public listNoticeViewAdapter(Context context){
			layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);     
			local_context=context;
		}

		@Override
		public int getCount() {
			return NoticeInfoList.size();      
		}

		@Override
		public Object getItem(int pos) {
			return pos;     
		}

		@Override
		public long getItemId(int pos) {
			return pos;   
		}

		@Override
		public View getView(int pos, View v, ViewGroup p) {

			final View view;     
			
        	view = layoutInflater.inflate(R.layout.fragment_notice_listitem_text_gz, null);
        	
            if (NoticeInfoList.size()==0) {
            }
            else
            {
            	NoticeInfo NoticeItemTempEntity = NoticeInfoList.get(pos);
            	ViewHolder viewHolder = new ViewHolder(); 
 
            	view.setTag(viewHolder);  
                viewHolder.title = (TextView) view.findViewById(R.id.ItemTitle);  
                viewHolder.date = (TextView) view.findViewById(R.id.ItemDate);  
                
            	ImageView	ivActionConfirm;
            	ivActionConfirm = (ImageView) view.findViewById(R.id.ivActionConfirm);
            	ivActionConfirm.setTag(NoticeItemTempEntity.getKey());
            	ivActionConfirm.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							final PremierMainActivity activity = (PremierMainActivity) getActivity();
							int nKey = (Integer)v.getTag();

							IBraceletplusSQLiteHelper.deleteNoticeContent(PremierMainActivity.iBraceletplusHelper, nKey);
							Message message = new Message();
							message.what 	= 0;	
							handler.sendMessage(message);	
							for (int i = 0; i < NoticeInfoList.size(); i ++) {
								NoticeInfo noticeInfo = NoticeInfoList.get(i);
								if (noticeInfo != null) {
									if (noticeInfo.getKey() == nKey) {
										NoticeInfoList.remove(i);
										break;
									}
								}
							}
						}
				});     		
                
            	viewHolder.title.setText(NoticeItemTempEntity.getTitle());
            	viewHolder.date.setText(NoticeItemTempEntity.getDate());
            }
        	
			return view;            
		}


		private class ViewHolder { 
			TextView title;     
			TextView date;     
		}
		
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {         
		}
		
		public void onNothingSelected(AdapterView<?> parent) {            
		}
	

		private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {  

		 @Override              
		 public void onItemClick(AdapterView<?> parent, View view, int position,  long id) { 
		 
		  ViewHolder holder = (ViewHolder) parent.getTag();        
		 }    
		};           
	}

}
