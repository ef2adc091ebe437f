// Stand-in for the Facebook SDK, which is not on this machine: the share dialog. show starts the share
// for result under the registered request code; the answer goes to the registered callback: an
// "error" extra → onError, OK → onSuccess with the "post_id" extra, else → onCancel.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhotoContent;

public class ShareDialog {
    private final Activity activity;
    private int requestCode;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public static boolean canShow(Class<? extends ShareContent> contentType) {
        // Always true here; the Facebook SDK checks whether the device can share that content
        // type, and photo shares need the Facebook app installed.
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<String> callback, int requestCode) {
        this.requestCode = requestCode;
        callbackManager.register(requestCode, (resultCode, data) -> {
            String error = data == null ? null : data.getStringExtra("error");
            if (error != null) {
                callback.onError(new FacebookException(error));
            } else if (resultCode == Activity.RESULT_OK) {
                callback.onSuccess(data == null ? null : data.getStringExtra("post_id"));
            } else {
                callback.onCancel();
            }
        });
    }

    public void show(ShareContent content) {
        Intent intent = new Intent("com.facebook.share.SHARE");
        if (content instanceof ShareLinkContent) {
            intent.putExtra("link", String.valueOf(((ShareLinkContent) content).getContentUrl()));
        } else if (content instanceof SharePhotoContent) {
            intent.putExtra("photos", ((SharePhotoContent) content).getPhotos().size());
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
