/*
 * Passes the view and the application on to Jni; the activity argument is not used here.
 */
package jp.co.obnonix.Might;

import android.app.Application;

import jp.co.obnonix.ktgl.Jni;

/**
 * Base of the game's Jni, created by the activity once its view exists.
 */
public class KTBaseJni extends Jni {
	public KTBaseJni(Application app, KTBaseActivity activity, KTBaseView view) {
		super(view, app);
	}
}
