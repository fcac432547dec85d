/*
 * Bridges native code to Twitter and Facebook login and photo or text sharing on Android. The
 * constructor stores the activity in static state and sets up the Twitter SDK and a Facebook
 * CallbackManager, so it must run before any static SNSController_ method that needs them. Twitter
 * composing first checks login; without a session it starts asynchronous authorization, and a
 * successful login reopens the composer with the texts stored earlier. The host activity must pass
 * its activity results to handleResult so the pending Twitter or Facebook flow can finish, and
 * Facebook share outcomes reach native code through the Facebook upload methods.
 */
package jp.co.obnonix.Might;

import android.app.Application;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.tweetcomposer.ComposerActivity;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import jp.co.obnonix.ktgl.Jni;

public class SNSJni extends Jni {

    private static final String TAG = "Might.SNSJni";

    private static final String TWITTER_CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
    private static final String TWITTER_CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";

    /**
     * Set only by the constructor and null before it runs; used to start authorization, the
     * composer, the share dialog and asset loading.
     */
    protected static KTBaseActivity m_activity;
    /**
     * Kept between calls so a pending authorization can be cancelled before a new one starts, and
     * so handleResult can pass the Twitter auth result to the client that started it.
     */
    protected static TwitterAuthClient m_authClient;
    /**
     * Created by the constructor and replaced on every Facebook login; share callbacks register
     * against whichever instance is current when the dialog is built.
     */
    protected static CallbackManager m_callbackManager;
    /**
     * Both texts persist across calls, so the composer call made after login with null arguments
     * reuses the last values given.
     */
    protected static String m_tweet;
    protected static String m_tweetForNoImage;
    private TwitterConfig config;

    /**
     * Passed to SNSController_Twitter_Login: COMPOSER makes a successful login open the composer,
     * NONE only logs in.
     */
    public static final int LOGIN_REQUEST_CODE_NONE       = 0;
    public static final int LOGIN_REQUEST_CODE_COMPOSER   = 1;

    public static native void TwitterUploadSuccess(); // Twitter投稿成功
    public static native void TwitterUploadFailure(); // Twitter投稿失敗
    public static native void TwitterUploadCancel();  // Twitter投稿(キャンセル)

    public static native void FacebookUploadSuccess(); // Facebook投稿成功
    public static native void FacebookUploadFailure(); // Facebook投稿失敗
    public static native void FacebookUploadCancel();  // Facebook投稿キャンセル

    /**
     * Consumer key and secret go into the Twitter auth config, and debug logging is turned on
     * before Twitter.initialize.
     */
    public SNSJni(Application application, KTBaseActivity activity, KTBaseView view) {
        super(view, application);

        m_activity = activity;
        m_callbackManager = CallbackManager.Factory.create();

        config = new TwitterConfig.Builder(m_activity)
                .logger(new DefaultLogger(Log.DEBUG))
                .twitterAuthConfig(new TwitterAuthConfig(TWITTER_CONSUMER_KEY, TWITTER_CONSUMER_SECRET))
                .debug(true)
                .build();
        Twitter.initialize(config);
    }

    /**
     * Returns true at once when a Twitter session is active; otherwise it starts authorization and
     * returns false, with the outcome arriving later through handleResult and the callback below.
     */
    public static synchronized boolean SNSController_Twitter_Login(int requestCode) {
        Log.d(TAG, "SNSController_Twitter_Login.");

        // ログイン済かカレントセッションをチェック
        TwitterSession session = TwitterCore.getInstance().getSessionManager().getActiveSession();
        if (session != null) {
            Log.d(TAG, "TwitterSession is Login.");
            return true;
        }

        // OBJが残っている場合はキャンセルする
        if (m_authClient != null) {
            m_authClient.cancelAuthorize();
        }

        m_authClient = new TwitterAuthClient();
        m_authClient.authorize(m_activity, new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                Log.d(TAG, "authorize is success.");
                Log.d(TAG, "User ID: "           + String.valueOf(result.data.getUserId()));
                Log.d(TAG, "User Name: "         + result.data.getUserName());
                TwitterCore.getInstance().getSessionManager().setActiveSession(result.data);
                // For example, when Composer(text, file) ran without a session it called this with
                // COMPOSER, so on success Composer(null, null) runs again and reuses the stored
                // texts.
                if (requestCode == LOGIN_REQUEST_CODE_COMPOSER) {
                    SNSController_Twitter_Composer(null, null);
                }
            }

            @Override
            public void failure(TwitterException e) {
                Log.d(TAG, "authorize is failure.");
                Log.e(TAG, e.getMessage());
                // Clearing the session means the next login call starts a fresh authorization
                // instead of returning true.
                TwitterCore.getInstance().getSessionManager().clearActiveSession();
            }
        });

        return false;
    }

    /**
     * Returns the empty string when no session is active, otherwise the numeric user ID as decimal
     * text.
     */
    public static synchronized String SNSController_Twitter_GetId() {
        Log.d(TAG, "SNSController_Twitter_GetId.");

        // ログイン済かチェック
        TwitterSession session = TwitterCore.getInstance().getSessionManager().getActiveSession();
        if (session == null) {
            return "";
        }

        return String.valueOf(session.getUserId());
    }

    /**
     * A null argument keeps the previously stored value instead of clearing it.
     */
    public static synchronized void SNSController_Twitter_Composer(String str, String file) {
        Log.d(TAG, "SNSController_Twitter_Composer.");

        if (str != null) {
            m_tweet = str;
        }

        if (file != null) {
            m_tweetForNoImage = file;
        }

        // ログイン済かチェック
        if (!SNSController_Twitter_Login(LOGIN_REQUEST_CODE_COMPOSER)) {
            return;
        }

        // The session is read again so the composer gets the session the login check just
        // confirmed.
        final TwitterSession session = TwitterCore.getInstance().getSessionManager().getActiveSession();
        if (session == null) {
            Log.d(TAG, "TwitterSession is null.");
            // カレントセッションがnullなのにログイン済になっていた場合は
            // 次回ログイン時強制的にClientIdから再取得という形に。
            SNSController_Twitter_Login(LOGIN_REQUEST_CODE_COMPOSER);
            return;
        }

        // 画像なしのツイート画面を起動する
        // The tweet text comes from m_tweetForNoImage, which is filled from the file argument.
        Intent intent = new ComposerActivity.Builder(m_activity)
                .session(session)
                .image(null)
                .text(m_tweetForNoImage)
                .createIntent();
        // Read and write URI grants are added only on Android N (API 24) and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        if (m_activity != null) {
            m_activity.startActivity(intent);
        }

    }

    /**
     * Only the Twitter session is cleared; the Facebook access token is left as it is.
     */
    public static synchronized void SNSController_Logout() {
        Log.d(TAG, "SNSController_Logout.");

        // カレントセッションをクリアする
        TwitterCore.getInstance().getSessionManager().clearActiveSession();
    }

    /**
     * A new CallbackManager is created before registering, so the login result from handleResult
     * reaches this callback; the callbacks only log and do not notify native code.
     */
    public static synchronized void SNSController_Facebook_Login() {
        Log.d(TAG, "SNSController_Facebook_Login.");
        m_callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(m_callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Log.d(TAG, "FacebookCallback onSuccess.");
                    }

                    @Override
                    public void onCancel() {
                        Log.d(TAG, "FacebookCallback onCancel.");
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Log.d(TAG, "FacebookCallback onError.");
                    }
                });
        LoginManager.getInstance().logInWithReadPermissions(m_activity, Arrays.asList("email"));
    }

    /**
     * The ID is returned only for a token that exists and has not expired; otherwise the result is
     * the empty string.
     */
    public static synchronized String SNSController_Facebook_GetId() {
        Log.d(TAG, "SNSController_Facebook_GetId.");
        AccessToken token = AccessToken.getCurrentAccessToken();
        boolean isLogin = token != null && !token.isExpired();
        if (!isLogin) {
            return "";
        }
        return token.getUserId();
    }

    /**
     * Each of the three outcomes is reported to native code, and the dialog's result comes back
     * through handleResult under the Share request code.
     */
    public static synchronized void SNSController_Facebook_Composer() {
        Log.d(TAG, "SNSController_Facebook_Composer.");

        ShareDialog shareDialog = new ShareDialog(m_activity);

        shareDialog.registerCallback(m_callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Log.d(TAG, "ShareDialog onSuccess.");
                FacebookUploadSuccess();
            }

            @Override
            public void onCancel() {
                Log.d(TAG, "ShareDialog onCancel.");
                FacebookUploadCancel();
            }

            @Override
            public void onError(FacebookException error) {
                Log.d(TAG, "ShareDialog onError.");
                Log.d(TAG, "facebook Exception: " +error.getMessage());
                FacebookUploadFailure();
            }
        });

        // The shared photo is the bundled asset image loaded by getShareBitmap.
        Bitmap image = getShareBitmap();
        SharePhoto photo = new SharePhoto.Builder().setBitmap(image).build();

        SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(photo).build();
        shareDialog.show(content);
    }

    /**
     * Returns 0 when no activity has been set.
     */
    public static synchronized long SNSController_GetTotalMemory() {
        Log.d(TAG, "SNSController_GetTotalMemory.");

        if(m_activity != null) {
            return m_activity.getTotalMemory();
        }
        return 0;
    }

    /**
     * Dispatches by request code: the Twitter default auth code goes to the auth client, and the
     * Facebook Login and Share codes both go to the callback manager; other codes are ignored.
     */
    public static synchronized void handleResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == TwitterAuthConfig.DEFAULT_AUTH_REQUEST_CODE) {
            // Twitter認証の結果をTwitterAuthClientに渡す
            if (m_authClient == null) {
                Log.d(TAG, "Twitter Auth Client is null.");
                return;
            }
            m_authClient.onActivityResult(requestCode, resultCode, intent);
            return;
        }

        if (requestCode == CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode()) {
            if (m_callbackManager == null) {
                Log.d(TAG, "Callback Manager is null.");
                return;
            }
            m_callbackManager.onActivityResult(requestCode, resultCode, intent);
            return;
        }

        if (requestCode == CallbackManagerImpl.RequestCodeOffset.Share.toRequestCode()) {
            if (m_callbackManager == null) {
                Log.d(TAG, "Callback Manager is null.");
                return;
            }
            m_callbackManager.onActivityResult(requestCode, resultCode, intent);
            return;
        }
    }

    /**
     * Returns null when no activity is set or the asset cannot be opened; BitmapFactory also
     * yields null if the data cannot be decoded.
     */
    public static synchronized Bitmap getShareBitmap() {
        if (m_activity == null) {
            return null;
        }
        AssetManager am = m_activity.getResources().getAssets();
        InputStream inputStream = null;
        Bitmap image = null;

        try {
            inputStream = am.open("images/sns_post_2.png");
            BufferedInputStream bufferedStream = new BufferedInputStream(inputStream);
            image = BitmapFactory.decodeStream(bufferedStream);
        } catch (IOException ex) {
            Log.d(TAG, ex.getMessage());
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ex) {
                    Log.d(TAG, ex.getMessage());
                    return null;
                }
            }
        }

        return image;
    }

}
