/* Stand-in for the Facebook SDK (its sign-in and sharing need Facebook's servers and app; a sign-in service): only the members the project calls. */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

/**
 * Opens the share screen with the photos' sizes; its result, through the registered
 * CallbackManager, answers success, cancel or error. Content without a photo bitmap is an error
 * at once.
 */
public class ShareDialog {
    private static final int REQUEST_CODE = CallbackManagerImpl.RequestCodeOffset.Share.toRequestCode();

    private final Activity activity;
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
        ((CallbackManagerImpl) callbackManager).registerCallback(REQUEST_CODE, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("post_id")) {
                callback.onSuccess(new Sharer.Result(data.getStringExtra("post_id")));
            } else {
                callback.onError(new FacebookException(data == null ? "Share failed" : data.getStringExtra("error")));
            }
            return true;
        });
    }

    public void show(SharePhotoContent content) {
        Intent intent = new Intent(activity, FacebookActivity.class).setAction("share");
        for (SharePhoto photo : content.getPhotos()) {
            if (photo.getBitmap() == null) {
                if (callback != null) {
                    callback.onError(new FacebookException("Cannot share a photo without a bitmap"));
                }
                return;
            }
            intent.putExtra("photo_size", photo.getBitmap().getWidth() + "x" + photo.getBitmap().getHeight());
        }
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
