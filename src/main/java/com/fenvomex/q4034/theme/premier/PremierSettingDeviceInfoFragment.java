/*
 * Shows the bound wristband and nearby BLE devices on a settings screen, and lets the user scan,
 * connect, disconnect and make the band signal. onCreateView opens the database and builds the
 * nearby-list adapter, then calls init, which wires the buttons, shows the stored connection and
 * BLE state, and registers a broadcast receiver. onDestroy stops the scan and the call animation
 * and unregisters that receiver. Scan results and state changes arrive as broadcasts, and those
 * update two shared lists (the connected device and nearby devices) that the adapter's click
 * handler also changes. The scan icon is animated by a background thread that sends frame indexes
 * to a Handler, while the band-call icon is animated by a Runnable that reposts itself.
 */
package com.fenvomex.q4034.theme.premier;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvomex.q4034.BleDeviceItem;
import com.fenvomex.q4034.BleDeviceItems;
import com.fenvomex.q4034.CommonAttributes;
import com.fenvomex.q4034.IBraceletplusSQLiteHelper;
import com.fenvomex.q4034.R;
import com.fenvomex.q4034.utils.ComparatorBleDeviceItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PremierSettingDeviceInfoFragment extends Fragment {
    private String TAG = "PremierSettingDeviceInfoFragment";

    private View fragView;
    /**
     * Holds the current device. Every path that adds to it clears it first, so it has zero or one
     * entries.
     */
    private List<BleDeviceItem> BleDeviceConnectedItemList;
    /**
     * Backing list of the nearby adapter, which reads it directly, so each change needs
     * notifyDataSetChanged before it is drawn.
     */
    private List<BleDeviceItem> BleDeviceNearbyItemList;
    /**
     * Bound devices keyed by integer; scan results and getConnectedListData search its values by
     * address to find a nickname.
     */
    private BleDeviceItems items;
    private PremierMainActivity mainActivity;

    ListView listView;
    LinearLayout llConnected;

    TextView tvConnectedName;
    TextView tvConnectedAddress;
    private ImageView btCallBand;
    private ImageView btDisconnect;
    private TextView tvConnectState;
    private ImageView ivBleScan;

    private listDeviceViewAdapter nearbyListAdapter = null;
    private IBraceletplusSQLiteHelper iBraceletplusHelper;

    /**
     * Read by the scan animation thread on every pass; its loop ends once this goes false.
     */
    protected boolean scaning = false;
    /**
     * Tracks whether the band-call animation is running, so callBand acts only when the requested
     * state differs from this one.
     */
    protected boolean calling = false;
    /**
     * Carries only the scan timeout (abortSearchingBand); removing its callbacks cancels that
     * timeout.
     */
    protected Handler scaningBandHandle = new Handler();
    /**
     * Carries the self-reposting searchingBand runnable; removing its callbacks is what stops that
     * animation.
     */
    private Handler searchingBandHandle = new Handler();

    private int[] searching_band_icon_set = new int[] {R.drawable.searchband, R.drawable.searchband01, R.drawable.searchband02, R.drawable.searchband03};
    /**
     * Five frames, stepped 0,1,2,3,4 and back to 0 by scaningBand; the last two entries are the
     * same drawable.
     */
    private int[] scaning_band_icon_set = new int[] {R.drawable.ble_searching_1, R.drawable.ble_searching_2, R.drawable.ble_searching_3, R.drawable.ble_searching_4, R.drawable.ble_searching_4};

    private final static int MSG_SCANING                = 0;
    /**
     * Built on the thread that constructs the fragment, so frames sent from the scan thread are
     * applied to ivBleScan on that thread rather than on the background one.
     */
    private Handler scaningDeviceAnimationHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SCANING:
                    // obj carries the boxed frame index passed to obtainMessage by scaningBand.
                    int imgId = (int)msg.obj;
                    ivBleScan.setImageResource(scaning_band_icon_set[imgId]);
                    break;
            }

            return true;
        }
    });


    Runnable scaningBand = new Runnable() {
        // The index lives in the Runnable, not the thread, so a new scan resumes from the last
        // frame shown.
        private int i = 0;

        @Override
        public void run() {
            // Runs on the thread started by scanDevices, sending one frame and then sleeping for
            // the animation period. scanDevices clears scaning before interrupting, so an
            // interrupted sleep only logs the exception and the loop then exits.
            while (scaning) {
                scaningDeviceAnimationHandler.obtainMessage(MSG_SCANING, i).sendToTarget();
                if (i < scaning_band_icon_set.length - 1) {
                    i += 1;
                } else {
                     i = 0;
                }
                try {
                    Thread.sleep(CommonAttributes.scaningBandAnimationPeriod);
                } catch(InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    Runnable searchingBand = new Runnable() {
        private int i = 0;

        @Override
        public void run() {
            // Runs on searchingBandHandle's thread and sets one of four frames, so the index goes
            // 0,1,2,3,0 and repeats until that handler's callbacks are removed.
            btCallBand.setImageResource(searching_band_icon_set[i]);

            if (i < searching_band_icon_set.length - 1) {
                i += 1;
            } else {
                i = 0;
            }

            searchingBandHandle.postDelayed(this, CommonAttributes.searchingBandAnimationPeriod);
        }
    };

    Runnable abortSearchingBand = new Runnable() {
        private int i = 0;

        @Override
        public void run() {
            // Posted by the scan button as a timeout; scanDevices(false) stops the radio scan, the
            // animation thread and resets the icon.
            scanDevices(false);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragView = inflater.inflate(R.layout.fragment_device_premier, container, false);

        mainActivity = (PremierMainActivity)getActivity();
        // Without a host activity nothing below can work, so no view is returned.
        if (mainActivity == null) {
            return null;
        }

        initDb();

        LinearLayout llMenu = (LinearLayout)fragView.findViewById(R.id.llMenu);
        llMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.openPane();
            }
        });

        // The bound devices are read here and again when the bindings are updated. Nicknames looked
        // up later come from this snapshot.
        items = IBraceletplusSQLiteHelper.getBindedDevices(iBraceletplusHelper);
        BleDeviceConnectedItemList = new ArrayList<BleDeviceItem>();
        BleDeviceNearbyItemList = new ArrayList<BleDeviceItem>();

        ListView nearbyListView = (ListView) fragView.findViewById(R.id.nearby_device_listView);
        // The adapter wraps this same list object, so later changes to BleDeviceNearbyItemList
        // show after a notify.
        nearbyListAdapter = new listDeviceViewAdapter(mainActivity, BleDeviceNearbyItemList);
        nearbyListAdapter.setType(listDeviceViewAdapter.DEVICE_NEARBY);
        nearbyListView.setAdapter(nearbyListAdapter);

        nearbyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

        // Runs last because init calls getConnectedListData, which clears
        // BleDeviceConnectedItemList, and may trigger receivers that use the adapter, so both must
        // already exist.
        init(fragView);

        return fragView;
    }

    private void initDb() {
        // This helper is only used to read bound devices; the other lookups go through the
        // activity's static helper.
        iBraceletplusHelper = new IBraceletplusSQLiteHelper(mainActivity,
                CommonAttributes.APP_DBNAME, null,
                CommonAttributes.APP_DBVER);
    }

    /**
     * Stops both the scan animation thread and any pending band-call animation before the fragment
     * goes away, so neither keeps posting to views that no longer exist, and unregisters the
     * receiver that init registered.
     */
    @Override
    public void onDestroy() {
        scanDevices(false);
        callBand(false);
        mainActivity.unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * Starts or stops the activity's LE scan together with the icon animation. Starting empties
     * the nearby list; stopping ends the thread, cancels the pending timeout and shows the first
     * frame.
     */
    private void scanDevices(boolean runScaning) {
        mainActivity.scanLeDevice(runScaning);

        if (runScaning) {
            BleDeviceNearbyItemList.clear();
            nearbyListAdapter.notifyDataSetChanged();

            scaning = true;
            // Keeps a single animation thread when a scan is started twice; the running thread
            // picks up the new scaning value.
            if (mScanningThread == null) {
                mScanningThread = new Thread(scaningBand);
                mScanningThread.start();
            }
        } else {
            scaning = false;

            if (mScanningThread != null) {
                mScanningThread.interrupt();
                mScanningThread = null;
            }

            // Drops the pending timeout so an old one cannot end a later scan.
            scaningBandHandle.removeCallbacksAndMessages(null);
            ivBleScan.setImageResource(R.drawable.ble_searching_1);
        }
    }

    private Thread mScanningThread;

    private void callBand(boolean bCall) {
        // Four-byte request with fixed first two bytes; the last two bytes get one value pair to
        // start and another to stop.
        byte[] params = new byte[4];

        params[0] = (byte)0xf3;
        params[1] = (byte)0x01;
        params[2] = (byte)0x01;

        // Only a change of state does anything: asking to start while calling, or to stop while
        // idle, sends no request and leaves the animation alone.
        if (calling == false) {
            if (bCall) {
                params[2] = (byte)0x01;
                params[3] = (byte)0x01;
                calling = true;

                searchingBandHandle.postDelayed(searchingBand, CommonAttributes.searchingBandAnimationPeriod);
                mainActivity.sendBleReq(params);
            }
        } else {
            if (bCall == false) {
                params[2] = (byte)0xa1;
                params[3] = (byte)0xa1;
                calling = false;

                searchingBandHandle.removeCallbacksAndMessages(null);
                btCallBand.setImageResource(R.drawable.searchband);
                mainActivity.sendBleReq(params);
            }
        }
    }

    /**
     * Adapter for the nearby list; each row shows name, address, RSSI and a signal icon, and has a
     * button that connects to that device.
     */
    class listDeviceViewAdapter extends BaseAdapter implements AdapterView.OnItemSelectedListener {
        private static final int DEVICE_NEARBY = 0;
        int count = 0;
        private int type;
        float xDown = 0;
        float yDown = 0;
        float xUp = 0;
        float yUp = 0;

        private LayoutInflater layoutInflater;
        Context local_context;
        private List<BleDeviceItem> itemList;

        protected AnimationDrawable adCallBand;

        public listDeviceViewAdapter(Context context, List<BleDeviceItem> list) {
            layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            local_context = context;
            itemList = list;
        }

        public int getCount() {
            return itemList.size();
        }

        public Object getItem(int pos) {
            // Returns the position rather than the device, so callers must index itemList
            // themselves.
            return pos;
        }

        public long getItemId(int pos) {
            return pos;
        }

        public View getView(int pos, View v, ViewGroup p) {
            BleDeviceItem item = itemList.get(pos);
            // Inflates a fresh row on every call, ignoring the recycled view passed in.
            View view = layoutInflater.inflate(R.layout.fragment_device_listitem_text, null);

            ViewHolder viewHolder = new ViewHolder();
            view.setTag(viewHolder);
            viewHolder.name = (TextView)view.findViewById(R.id.ItemTitle);
            viewHolder.address = (TextView)view.findViewById(R.id.ItemDate);
            viewHolder.rssi = (TextView)view.findViewById(R.id.ItemRssi);
            viewHolder.signal = (ImageView)view.findViewById(R.id.ivSignal);

            ImageView ivConnect = (ImageView)view.findViewById(R.id.btConnect);
            // The holder is put on the connect button, so its click handler reads the row's mac
            // from the clicked view.
            ivConnect.setTag(viewHolder);
            ivConnect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Stops the call animation, the scan and the current connection before
                        // switching to the chosen device.
                        searchingBandHandle.removeCallbacksAndMessages(null);
                        ViewHolder holder = (ViewHolder) v.getTag();
                        scanDevices(false);
                        mainActivity.disconnect();

                        String connectAddress = holder.mac;
                        // Moves the previous current device back into the nearby list, so it stays
                        // visible as a candidate.
                        if (BleDeviceConnectedItemList.size() == 1) {
                            BleDeviceItem connectedItem = BleDeviceConnectedItemList.get(0);
                            BleDeviceNearbyItemList.add(connectedItem);
                        }

                        Iterator<BleDeviceItem> iter = null;
                        BleDeviceItem connectItem = null;
                        iter = BleDeviceNearbyItemList.iterator();
                        while (iter.hasNext()) {
                            BleDeviceItem item = iter.next();
                            // Addresses are compared without case; the match moves from the nearby
                            // list into the connected list.
                            if (item.getBleDeviceAddress().equalsIgnoreCase(connectAddress)) {
                                connectItem = item;

                                BleDeviceConnectedItemList.clear();
                                BleDeviceConnectedItemList.add(connectItem);
                                iter.remove();
                                break;
                            }
                        }

                        // When no match is found, the old connection has already been dropped and
                        // the previous device already moved to the nearby list; only a warning is
                        // logged.
                        if (connectItem == null) {
                            Log.w("BLE service", "connect item is null");
                            return;
                        }

                        // Storing the device lets getConnectedListData find it as the bound device
                        // on a later start.
                        IBraceletplusSQLiteHelper.insertDeviceInfoData(PremierMainActivity.iBraceletplusHelper, connectItem.getBleDeviceName(), connectItem.getBleDeviceAddress());
                        callBand(false);

                        mainActivity.reconnectBleDevice(connectItem.getBleDeviceAddress());
                        nearbyListAdapter.notifyDataSetChanged();

                        if (llConnected != null) {
                            llConnected.setVisibility(View.VISIBLE);
                            tvConnectedName.setText(connectItem.getBleDeviceName());
                            tvConnectedAddress.setText(connectItem.getBleDeviceAddress());
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("BLE service", "ble connect ble device: excption");
                    }
                }
            });

            viewHolder.name.setText(item.getBleDeviceName());
            viewHolder.address.setText(item.getBleDeviceAddress());

            int rssi = item.getRssi();
            viewHolder.rssi.setText(String.valueOf(rssi));

            int signalImg = 0;
            // Strict thresholds pick the icon: for example, -70 fails > -50 and > -65 but passes >
            // -80, giving icon_signal2, while exactly -95 falls through to icon_signal0.
            if (rssi > -50) {
                signalImg = R.drawable.icon_signal4;
            } else if (rssi > -65) {
                signalImg = R.drawable.icon_signal3;
            } else if (rssi > -80) {
                signalImg = R.drawable.icon_signal2;
            } else if (rssi > -95) {
                signalImg = R.drawable.icon_signal1;
            } else {
                signalImg = R.drawable.icon_signal0;
            }
            viewHolder.signal.setImageResource(signalImg);

            viewHolder.mac = item.getBleDeviceAddress();

            return view;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        private class ViewHolder {
            String   mac;
            TextView name;
            TextView address;
            TextView rssi;
            ImageView signal;
        }
    }

    protected void onNotifyAuthDevice(int error_code)
    {
    }

    /**
     * Reloads the nickname snapshot before refreshing the connected panel so a renamed device
     * shows its new nickname.
     */
    protected void onNotifyUpdatedBindedDevice() {
        Log.i(TAG, "onNotifyUpdatedBindedDevice");
        items = IBraceletplusSQLiteHelper.getBindedDevices(iBraceletplusHelper);
        getConnectedListData();
    }

    /**
     * Maps a BLE state code to the status text and to whether the call button is enabled. The text
     * starts as "disconnected", so the default case keeps that text and also hides the connected
     * panel.
     */
    public void onNotifyBleState(int state) {
        Resources res = mainActivity.getResources();
        String stateText = res.getString(R.string.state_disconnected);

        switch (state) {
            case CommonAttributes.ble_disconnected:
                // Disconnected and connecting both end a running call animation and disable the
                // call button.
                callBand(false);
                searchingBandHandle.removeCallbacksAndMessages(null);
                stateText = res.getString(R.string.state_disconnected);
                btCallBand.setImageResource(R.drawable.searchband_disable);
                btCallBand.setClickable(false);
                break;
            case CommonAttributes.ble_connecting:
                callBand(false);
                stateText = res.getString(R.string.state_connecting);
                btCallBand.setImageResource(R.drawable.searchband_disable);
                btCallBand.setClickable(false);
                break;
            case CommonAttributes.ble_connected:
                stateText = res.getString(R.string.state_connected);
                btCallBand.setImageResource(R.drawable.searchband);
                btCallBand.setClickable(true);
                // A fresh connection starts device authentication in the activity; the completed
                // state afterwards only updates the UI.
                mainActivity.startAuthDeviceThread();
                break;
            case CommonAttributes.ble_connected_completed:
                stateText = res.getString(R.string.state_connected_completed);
                btCallBand.setImageResource(R.drawable.searchband);
                btCallBand.setClickable(true);
                break;
            case CommonAttributes.ble_connected_failed:
                callBand(false);
                stateText = res.getString(R.string.state_connected_failed);
                btCallBand.setImageResource(R.drawable.searchband);
                btCallBand.setClickable(true);
                break;
            case CommonAttributes.ble_send_data_failed:
                stateText = res.getString(R.string.state_send_data_failed);
                btCallBand.setImageResource(R.drawable.searchband);
                btCallBand.setClickable(true);
                break;
            default:
                llConnected.setVisibility(View.INVISIBLE);
                break;
        }

        tvConnectState.setText(stateText);
    }

    /**
     * Rebuilds the connected list from the stored device info and shows or hides the connected
     * panel. Returns true when a stored address exists.
     */
    public boolean getConnectedListData() {
        boolean bFindConnectedItem = false;

        Log.i(TAG, "getConnectedListData");

        BleDeviceConnectedItemList.clear();

        BleDeviceItem infoItem = IBraceletplusSQLiteHelper.getBleDeviceInfo(PremierMainActivity.iBraceletplusHelper);
        if (infoItem.getBleDeviceAddress() != null) {
            // binded
            String deviceName = infoItem.getBleDeviceName();
            String deviceAddress = infoItem.getBleDeviceAddress();

            // Looks the stored address up in the bound-device snapshot taken in onCreateView or
            // onNotifyUpdatedBindedDevice; the first match ends the search.
            HashMap<Integer, BleDeviceItem> hmapItems = items.getAllItems();
            Iterator<Map.Entry<Integer, BleDeviceItem>> iterBinded = hmapItems.entrySet().iterator();
            String nickname = "";
            while (iterBinded.hasNext()) {
                Map.Entry<Integer, BleDeviceItem> entry = iterBinded.next();
                BleDeviceItem val = entry.getValue();
                if (val.getBleDeviceAddress().equalsIgnoreCase(deviceAddress)) {
                    nickname = val.getNickname();
                    break;
                }
            }

            // A non-empty nickname replaces the stored name both in the item and on screen; for
            // example, a device stored under its advertised name but bound with nickname "Run"
            // shows as "Run".
            if(nickname.length() > 0) {
                infoItem.setBleDeviceName(nickname);
                deviceName = nickname;
            }
            BleDeviceConnectedItemList.add(infoItem);
            if (llConnected != null) {
                llConnected.setVisibility(View.VISIBLE);
                tvConnectedName.setText(deviceName);
                tvConnectedAddress.setText(deviceAddress);
            }

            bFindConnectedItem = true;
        }

        if (bFindConnectedItem == false) {
            if (llConnected != null) {
                llConnected.setVisibility(View.INVISIBLE);
            }
        }

        return bFindConnectedItem;
    }

    /**
     * Finds the views and wires the scan, call and disconnect buttons. Then it shows the stored
     * connection and BLE state and registers the receiver that onDestroy unregisters.
     */
    private void init(View v) {
        Log.i(TAG, "init");

        tvConnectState = (TextView)v.findViewById(R.id.tvConnectState);

        ivBleScan = (ImageView)v.findViewById(R.id.ivBleScan);
        ivBleScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starting a scan empties the nearby list and arms the timeout. Stopping cancels
                // the timeout and resets the icon. The flag is flipped here, before scanDevices
                // runs.
                if (scaning == false) {
                    BleDeviceNearbyItemList.clear();
                    nearbyListAdapter.notifyDataSetChanged();

                    scaning = true;
                    // stop scanning automatically after 10 seconds
                    scaningBandHandle.postDelayed(abortSearchingBand, CommonAttributes.searchingBandTimeOutPeriod);
                } else {
                    scaning = false;
                    scaningBandHandle.removeCallbacksAndMessages(null);
                    ivBleScan.setImageResource(R.drawable.ble_searching_1);
                }

                // Passes the new flag value, so scanDevices starts or stops the radio scan and the
                // animation thread to match.
                scanDevices(scaning);
            }
        });

        llConnected = (LinearLayout)v.findViewById(R.id.llConnected);
        tvConnectedName = (TextView)v.findViewById(R.id.tvConnectedName);
        tvConnectedAddress = (TextView)v.findViewById(R.id.tvConnectedMac);

        btCallBand = (ImageView)v.findViewById(R.id.btCallBand);
        btDisconnect = (ImageView)v.findViewById(R.id.btDisconnect);

        btCallBand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles: a click while calling stops, otherwise it starts.
                callBand(!calling);
            }
        });
        btDisconnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchingBandHandle.removeCallbacksAndMessages(null);
                // Drops the connection, clears the stored device and the activity's copy of it,
                // then stops any call animation.
                mainActivity.disconnect();

                BleDeviceConnectedItemList.clear();
                IBraceletplusSQLiteHelper.deleteDeviceInfoData(PremierMainActivity.iBraceletplusHelper, "");

                llConnected.setVisibility(View.INVISIBLE);
                mainActivity.setDeviceInfo("", "");

                callBand(false);
            }
        });

        // Must follow the findViewById calls above, since both this and onNotifyBleState write to
        // those views.
        getConnectedListData();

        // The last BLE state is stored as text with "0" as default; Integer.valueOf throws
        // NumberFormatException if the stored text is not a number.
        int state = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(PremierMainActivity.iBraceletplusHelper, CommonAttributes.P_CUR_BLE_STATE, String.valueOf(0)));
        onNotifyBleState(state);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(CommonAttributes.ACTION_NOTIFY_BLE_STATE_CHANGED);
        intentFilter.addAction(CommonAttributes.ACTION_NOTIFY_SCAN_DEVICE_DATA);
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_STACK_ERROR");
        intentFilter.addAction(CommonAttributes.ACTION_NOTIFY_AUTH_DEVICE);
        intentFilter.addAction(CommonAttributes.ACTION_NOTIFY_UPDATED_BINDED_DEVICE);

        // From API 33 the receiver is registered as not exported, so only broadcasts from this app
        // reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mainActivity.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mainActivity.registerReceiver(receiver, intentFilter);
        }
    }

    /**
     * Dispatches each broadcast by action to the state, scan-result, stack-error, auth and binding
     * handlers.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action.equals(CommonAttributes.ACTION_NOTIFY_BLE_STATE_CHANGED)) {
                int state = intent.getIntExtra("state", 0);
                onNotifyBleState(state);
            }
            else if (action.equals(CommonAttributes.ACTION_NOTIFY_SCAN_DEVICE_DATA)) {
                String name = intent.getStringExtra("device_name");
                String address = intent.getStringExtra("device_mac_address");
                int rssi = intent.getIntExtra("device_rssi", 0);

                Iterator<BleDeviceItem> iter = null;
                HashMap<Integer, BleDeviceItem> hmapItems = items.getAllItems();
                Iterator<Map.Entry<Integer, BleDeviceItem>> iterBinded = hmapItems.entrySet().iterator();
                String nickname = "";

                // No break here, so when several bound entries share the address, the last one
                // iterated supplies the nickname.
                while (iterBinded.hasNext()) {
                    Map.Entry<Integer, BleDeviceItem> entry = iterBinded.next();
                    BleDeviceItem val = entry.getValue();
                    if (val.getBleDeviceAddress().equalsIgnoreCase(address)) {
                        nickname = val.getNickname();
                    }
                }

                // A device already in either list only gets its RSSI updated in place; the list is
                // not notified, so the new value appears on the next redraw.
                boolean bExist = false;
                iter = BleDeviceNearbyItemList.iterator();
                while (iter.hasNext()) {
                    BleDeviceItem item = iter.next();
                    if (item.getBleDeviceAddress().equalsIgnoreCase(address)) {
                        bExist = true;
                        item.setRssi(rssi);
                        break;
                    }
                }
                iter = BleDeviceConnectedItemList.iterator();
                while (iter.hasNext()) {
                    BleDeviceItem item = iter.next();
                    if (item.getBleDeviceAddress().equalsIgnoreCase(address)) {
                        bExist = true;
                        item.setRssi(rssi);
                        break;
                    }
                }

                // A new device is named by its nickname when one exists, otherwise by the
                // advertised name.
                if (bExist == false) {
                    BleDeviceItem item;
                    if(nickname.length() > 0) {
                        item = new BleDeviceItem(nickname, address, nickname, "", rssi);
                    } else {
                        item = new BleDeviceItem(name, address, nickname, "", rssi);
                    }
                    BleDeviceNearbyItemList.add(item);

                    // The list is re-sorted with ComparatorBleDeviceItem after each insertion,
                    // then redrawn.
                    Collections.sort(BleDeviceNearbyItemList, new ComparatorBleDeviceItem());
                    nearbyListAdapter.notifyDataSetChanged();
                }
            } else if (action.equals("com.example.bluetooth.le.ACTION_GATT_STACK_ERROR")) {
                Resources res = mainActivity.getResources();
                String stateText = res.getString(R.string.state_ble_stack_error);
                tvConnectState.setText(stateText);
            } else if (action.equals(CommonAttributes.ACTION_NOTIFY_AUTH_DEVICE)) {
                // A missing error_code extra is read as 200.
                int error_code = intent.getIntExtra("error_code", 200);
                onNotifyAuthDevice(error_code);
            } else if (action.equals(CommonAttributes.ACTION_NOTIFY_UPDATED_BINDED_DEVICE)) {
                onNotifyUpdatedBindedDevice();
            }
        }
    };
}
