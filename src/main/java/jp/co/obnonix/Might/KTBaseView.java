/*
 * A SurfaceView on the activity whose holder takes the given pixel format; the other arguments are
 * not used here.
 */
package jp.co.obnonix.Might;

import android.app.Application;
import android.view.SurfaceView;

/**
 * The game's drawing surface. The native engine renders into its holder.
 */
public class KTBaseView extends SurfaceView {
	public KTBaseView(Application app, KTBaseActivity activity, boolean sw, int format, int tmp) {
		super(activity);
		getHolder().setFormat(format);
	}
}
