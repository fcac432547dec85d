package jp.co.obnonix.ktgl.android;

import android.view.ViewGroup;

/**
 * The engine's movie player; it shows its video views in the layout given here.
 */
public class MediaPlayer {
	private static ViewGroup s_layout;

	public static void setLayout(ViewGroup layout) {
		s_layout = layout;
	}
}
