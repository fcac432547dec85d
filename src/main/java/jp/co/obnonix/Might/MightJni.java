/*
 * Builds the base Jni first, then one instance each of the HuaWei, billing, MyCard and SNS
 * bridges, all on the same application, activity and view.
 */
package jp.co.obnonix.Might;

import android.app.Application;

/**
 * Constructs the bridges, which must exist before native code calls any of their static methods.
 */
public class MightJni extends KTBaseJni {
	public MightJni(Application app, KTBaseActivity activity, KTBaseView view) {
		super(app, activity, view);
		new HuaWeiJni(app, activity, view);
		new IAPBCJni(app, activity, view);
		new MyCardJni(app, activity, view);
		new SNSJni(app, activity, view);
	}
}
