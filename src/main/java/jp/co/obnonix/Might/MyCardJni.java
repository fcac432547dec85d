/*
 * Passes activity results from the payment SDK on to native game code. The constructor stores the
 * activity statically. Given the onActivityResult arguments, handleResult asks native code whether
 * the request code is the payment one, then reports success, an SDK error, or a failure or cancel
 * through native callbacks.
 */
package jp.co.obnonix.Might;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.util.Log;

import jp.co.obnonix.ktgl.Jni;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCardJni extends Jni
{
	private static final String TAG = "MyCardJni";

	/**
	 * Static and overwritten by each construction, so GetActivity returns the activity passed to
	 * the most recently built bridge.
	 */
	protected static KTBaseActivity m_activity;

	public MyCardJni(Application app, KTBaseActivity ktcd, KTBaseView ktsv) 
	{
		super(ktsv, app);
		m_activity = ktcd;
	}
	
	public static KTBaseActivity GetActivity() 
	{
		return m_activity;
	}

	// マイカード決済のリクエストコードを確認
	public static native boolean CheckConfigPaymentRequestCode(int requestCode);
	// SDKの処理結果を取り出すキー
	public static native String GetConfigPaySdkResult();

	// 決済完了時の処理
	public static native void InAppFinishedMyCard(String json);
	// マイカード決済後のエラー
	public static native void InAppErrorMyCard(int code, String msg);
	// マイカード決済の失敗/キャンセル
	public static native void InAppErroredMyCard();

	/**
	 * Returns false only when native code rejects the request code, leaving the result to other
	 * handlers. Every other path returns true, and any result code other than RESULT_OK, including
	 * a cancel, ends in InAppErroredMyCard.
	 */
	public static boolean handleResult(int requestCode, int resultCode, Intent intent) 
	{
		// 要求コードがマイカード決済のリクエストコードの場合
		if (CheckConfigPaymentRequestCode(requestCode) == false) 
		{
			return false;
		}
		
		Log.d(TAG, "MyCardJni onActivityResult handleResult requestCode=" + requestCode + " resultCode=" + resultCode);
		
		// 結果コードがRESULT_OKの場合
		if (Activity.RESULT_OK == resultCode) 
		{
			try 
			{
				// Native code supplies the extra's key. Success needs returnCode 1 and payResult 3
				// together. For example, returnCode 1 with payResult 2 goes to InAppErrorMyCard(1,
				// returnMsg), and a missing key reads as 0 through optInt.
				String json = intent.getStringExtra(GetConfigPaySdkResult());
				JSONObject objResult = new JSONObject(json);
				Log.d(TAG, "MyCardJni onActivityResult handleResult Code=" + objResult.optString("returnCode") + ", Msg=" + objResult.optString("returnMsg"));
				
				if (objResult.optInt("returnCode") == 1 && objResult.optInt("payResult") == 3)
				{
					InAppFinishedMyCard(json);
				}
				else
				{
					Log.e(TAG, "Code=" + objResult.optString("returnCode") + ", Msg=" + objResult.optString("returnMsg"));
					Log.d(TAG, "MyCardJni onActivityResult handleResult json=" + json);
					InAppErrorMyCard(objResult.optInt("returnCode"), objResult.optString("returnMsg"));
				}
			} 
			catch (JSONException e)
			{
				// A result that does not parse as JSON is only printed, and no native callback
				// fires for it.
				e.printStackTrace();
			}			
		} 
		else 
		{
			// 決済失敗/キャンセル
			InAppErroredMyCard();
		}
		
		return true;
	}
}
