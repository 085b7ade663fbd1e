/*
 * Hides the soft keyboard as soon as it is constructed, using the window token of the activity's
 * decor view.
 */
package br.com.bratevan.cbu2015.bean;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

/**
 * Hides the soft keyboard of the activity.
 */
public class FecharTeclado {

	public FecharTeclado(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
	}

}
