/*
 * The game's view; it adds nothing to KTBaseView's construction.
 */
package jp.co.obnonix.Might;

import android.app.Application;

public class MightView extends KTBaseView {
	public MightView(Application app, KTBaseActivity activity, boolean sw, int format, int tmp) {
		super(app, activity, sw, format, tmp);
	}
}
