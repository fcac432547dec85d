/*
 * Sets up the activity that hosts the game. onCreate records it as m_activity, gets the clipboard,
 * makes the indicator dialog and puts the subclass's view in a FrameLayout. Only after that does
 * it let the subclass create its Jni with that view. Activity results go to HuaWeiJni, then
 * MyCardJni, then SNSJni, and the first one that takes the result ends the chain.
 */
package jp.co.obnonix.Might;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Base of the game's activity: holds the game's view in its layout and creates the Jni that joins
 * the native engine's bridges.
 */
public abstract class KTBaseActivity extends Activity {
	/** The activity last created. */
	protected static KTBaseActivity m_activity;

	public ClipboardManager m_ClipboardManager;
	/** Shown while a billing query runs; the billing listener dismisses it. */
	public ProgressDialog m_Indicator;

	private FrameLayout m_layout;

	public abstract KTBaseView createView(Application app, KTBaseActivity activity, boolean sw, int format, int tmp);

	public abstract KTBaseJni createJni(Application app, KTBaseActivity activity, KTBaseView view);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_activity = this;
		m_ClipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		m_Indicator = new ProgressDialog(this);

		m_layout = new FrameLayout(this);
		// The view is asked for an RGBA_8888 surface, which KTBaseView sets on its holder.
		KTBaseView view = createView(getApplication(), this, false, PixelFormat.RGBA_8888, 0);
		m_layout.addView(view);
		setContentView(m_layout);

		// Created last, so the bridges receive a view that is already part of the content view.
		createJni(getApplication(), this, view);
	}

	/** The view group that holds the game's view. */
	public ViewGroup layout() {
		return m_layout;
	}

	/** The device's total memory in bytes. */
	public long getTotalMemory() {
		// A new MemoryInfo is filled on every call, so the value is read fresh each time.
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getMemoryInfo(info);
		return info.totalMem;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (HuaWeiJni.handleResult(requestCode, resultCode, data)) {
			return;
		}
		if (MyCardJni.handleResult(requestCode, resultCode, data)) {
			return;
		}
		// SNSJni gets every result that neither earlier bridge took; its return value is not used.
		SNSJni.handleResult(requestCode, resultCode, data);
	}
}
