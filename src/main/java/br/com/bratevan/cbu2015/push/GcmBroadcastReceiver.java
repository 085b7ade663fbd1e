package br.com.bratevan.cbu2015.push;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives the push (com.google.android.c2dm.intent.RECEIVE) and hands it, with its action and
 * extras, to GCMIntentService, holding a wake lock until the service calls completeWakefulIntent.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ComponentName comp = new ComponentName(context.getPackageName(), GCMIntentService.class.getName());
        startWakefulService(context, new Intent(intent).setComponent(comp));
        // GCM sends an ordered broadcast; a result can only be set on one.
        if (isOrderedBroadcast()) {
            setResultCode(Activity.RESULT_OK);
        }
    }

}
