/*
 * Listens for SMS-received, phone-state and boot-completed broadcasts and re-broadcasts SMS and
 * call events as intents limited to this app. For each incoming SMS it decodes the message parts
 * from the extras and sends an ACTION_NEW_SMS intent with the sender and body. A phone-state
 * broadcast saves the context in callContext and registers a PhoneStateListener with
 * TelephonyManager. That listener later uses the saved context to send ACTION_NEW_CALL intents
 * carrying the call state and number. Boot-completed is only logged.
 */
package com.fenvomex.q4034.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.fenvomex.q4034.CommonAttributes;
import com.fenvomex.q4034.IBraceletplusSQLiteHelper;

public class ReceiverHelper extends BroadcastReceiver {

	private static final String strSmsReceived = "android.provider.Telephony.SMS_RECEIVED";
	private static final String strPhoneState = "android.intent.action.PHONE_STATE";
	private static final String strBootCompleted = "android.intent.action.BOOT_COMPLETED";
	private static final String TAG = "ReceiverHelper";

	private Context callContext;

	public static IBraceletplusSQLiteHelper iBraceletplusHelper;

	/**
	 * Forwards call-state changes as ACTION_NEW_CALL broadcasts. It depends on callContext having
	 * been set in onReceive before TelephonyManager first calls it.
	 */
	PhoneStateListener listener = new PhoneStateListener() {  
	    @Override
	    public void onCallStateChanged(int state, String incomingNumber) {  
	        super.onCallStateChanged(state, incomingNumber);  
	        switch(state){  
	        case TelephonyManager.CALL_STATE_RINGING:  
	            System.out.println("\ufffd\ufffd\ufffd\ufffd:\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd"+incomingNumber);  
	            // A ringing event with an empty number returns here, so no broadcast is sent for
	            // it. A ringing event with a number, and the other two states, go on to the
	            // broadcast below.
	            if(incomingNumber.length()==0){
	            	return;
	            }  
	            break;  
	        case TelephonyManager.CALL_STATE_OFFHOOK:  
	            System.out.println("\ufffd\ufffd\ufffd\ufffd");  
	            break;  
	        case TelephonyManager.CALL_STATE_IDLE:  
	            System.out.println("\ufffd\u04b6\ufffd");  
	            break;  
	        }  
	        
	        Intent intentNewCall = new Intent(
	        		CommonAttributes.ACTION_NEW_CALL);
	        intentNewCall.putExtra("state", state);
	        intentNewCall.putExtra("number", incomingNumber);
	        // setPackage limits delivery to receivers inside this app's own package.
	        intentNewCall.setPackage(callContext.getPackageName());
	        callContext.sendBroadcast(intentNewCall);
	    }  
	}; 

	@Override
	public void onReceive(Context context, Intent intent) {

		if (intent.getAction().equals(strSmsReceived)) {
			Log.e(TAG, "receive sms intent.");

			Bundle bundleSms = intent.getExtras();
			if (bundleSms != null) {
				// The "pdus" extra holds one raw byte array per message part, and each one is
				// decoded into an SmsMessage before its body is read.
				Object[] pdus = (Object[]) bundleSms.get("pdus");
				SmsMessage[] msg = new SmsMessage[pdus.length];
				for (int i = 0; i < pdus.length; i++) {
					
					msg[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
				}
				// Each decoded part gets its own broadcast, so an SMS that arrives as three PDUs
				// produces three ACTION_NEW_SMS intents rather than one joined text.
				for (SmsMessage currMsg : msg) {
					String content = currMsg.getDisplayMessageBody();
					
					Intent intentRecvNewSms = new Intent(
			        		CommonAttributes.ACTION_NEW_SMS);
					intentRecvNewSms.putExtra("number", currMsg.getDisplayOriginatingAddress());
					intentRecvNewSms.putExtra("content", content);
					intentRecvNewSms.setPackage(context.getPackageName());
					context.sendBroadcast(intentRecvNewSms);

				}
			}
		} else if (intent.getAction().equals(strPhoneState)) {
			Log.e(TAG, "receive phone call intent.");
			
			// Saved so the listener, which runs after onReceive has returned, has a context to
			// broadcast from.
			callContext = context;
			
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);   
			tm.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
			
		} else if (intent.getAction().equals(strBootCompleted)) {
			Log.e(TAG, "receive boot completed intent.");
		}
	}
}
