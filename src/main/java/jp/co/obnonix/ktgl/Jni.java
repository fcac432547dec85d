/*
 * The constructor does nothing with its arguments. The static block runs once, when the class is
 * first loaded, and so before the first constructor of any subclass.
 */
package jp.co.obnonix.ktgl;

import android.app.Application;
import android.view.View;

/**
 * Base of the bridges to the native engine. Loading this class loads the engine's library, so it
 * is there before any bridge is used.
 */
public class Jni {
	public static final String LIBRARY = "Might";

	static {
		System.loadLibrary(LIBRARY);
	}

	public Jni(View view, Application application) {
	}
}
