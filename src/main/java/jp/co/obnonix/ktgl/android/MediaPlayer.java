/*
 * Holds one layout for the whole process in a static field; each call to setLayout replaces the
 * one before.
 */
package jp.co.obnonix.ktgl.android;

import android.view.ViewGroup;

/**
 * Keeps the layout that the engine's movie views are to be shown in.
 */
public class MediaPlayer {
	private static ViewGroup s_layout;

	public static void setLayout(ViewGroup layout) {
		s_layout = layout;
	}
}
