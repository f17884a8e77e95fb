package com.ixlato.lib.component.gcm;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.text.TextUtils;

import com.google.android.gms.gcm.GoogleCloudMessaging;

/**
 * Dispatches GCM intents the same way as DhGcmBaseReceiver. This class starts no wakeful service
 * itself; that is left to subclasses.
 */
abstract public class DhGcmBaseWakefulReceiver extends WakefulBroadcastReceiver {

	/* Constants */
	public static final String TAG = "GcmBaseReceiver";

	/* Variables */
	protected GoogleCloudMessaging gcm;
	protected Context mContext;

	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context;
		gcm = GoogleCloudMessaging.getInstance(context);

		String messageType = gcm.getMessageType(intent);
		// A null type or any other message type is ignored.
		if (TextUtils.equals(messageType, GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR)) {
			onError(intent);
		} else if (TextUtils.equals(messageType, GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE)) {
			onMessage(intent);
		}
	}

	/**
	 * This abstract method is called when GCM reports a send error.
	 *
	 * @param intent The Message intent from GCM
	 */
	public abstract void onError(Intent intent);

	/**
	 * This abstract method must be implemented by the developer in order to act on receiving a
	 * GCM message.
	 *
	 * @param intent The intent sent by GCM.
	 */
	public abstract void onMessage(Intent intent);

}
