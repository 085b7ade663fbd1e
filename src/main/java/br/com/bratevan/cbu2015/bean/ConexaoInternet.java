/*
 * Reports whether the device has an active network that is connected or still connecting.
 */
package br.com.bratevan.cbu2015.bean;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConexaoInternet {
	
	public boolean isOnline(Context context) {

	    ConnectivityManager connectivityManager = 
	            (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

	    NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();

	    // A null NetworkInfo means there is no active network, so the result is false.
	    return netInfo != null && netInfo.isConnectedOrConnecting();

	}
	
}
