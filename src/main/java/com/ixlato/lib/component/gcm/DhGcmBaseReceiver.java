package com.ixlato.lib.component.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.gcm.GoogleCloudMessaging;

/**
 * This is the core GCM BroadcastReceiver that needs to be integrated into the main application. It
 * dispatches GCM messages and send errors to the abstract handlers.
 *
 * @deprecated
 *
*/
@Deprecated
abstract public class DhGcmBaseReceiver extends BroadcastReceiver {
	
	/* Constants */
	public static final String TAG = "GcmBaseReceiver";

	/* Variables */
	protected GoogleCloudMessaging gcm;
	protected Context mContext;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Stored before dispatch so that onError() and onMessage() can use mContext.
		mContext = context;
		gcm = GoogleCloudMessaging.getInstance(context);
		
		String messageType = gcm.getMessageType(intent);
		// TextUtils.equals() accepts a null type. Message types other than send error and message,
		// and null, are ignored.
		if (TextUtils.equals(messageType, GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR)) {
			onError(intent);
		} else if (TextUtils.equals(messageType, GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE)) {
			onMessage(intent);
		}
	}
	
	/**
	 * This abstract method is called when GCM reports a send error.
	 * 
	 * @param msg The Message intent from GCM
	 */
	public abstract void onError(Intent msg);
	
	/**
	 * This abstract method must be implemented by the developer in order to act on receiving a
	 * GCM message.
	 * 
	 * @param msg The Message intent from GCM
	 */
	public abstract void onMessage(Intent msg);

}
