package br.com.bratevan.cbu2015.bean;

import android.app.Activity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

/**
 * Same check as AtividadePrincipal.checaPlayServices, for other activities.
 */
public class ChecarGoogleService {

	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	/**
	 * True when Play services is available. Otherwise shows Google's error dialog when the user
	 * can fix it, or finishes the activity when not, and returns false.
	 */
	public boolean checaPlayServices(Activity activity) {
		boolean retorno = false;
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, activity, PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				activity.finish();
			}
		} else {
			retorno = true;
		}
		return retorno;
	}

}
