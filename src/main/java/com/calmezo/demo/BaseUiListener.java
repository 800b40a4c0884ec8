/*
 * Acts as the share callback and only writes the outcome to the log: success and cancel at info,
 * including the response on success, and errors at warning with their message.
 */
package com.calmezo.demo;

import android.util.Log;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * Logs how a QQ share ended.
 */
public class BaseUiListener implements IUiListener {
    private static final String TAG = "BaseUiListener";

    @Override
    public void onComplete(Object response) {
        Log.i(TAG, "share done: " + response);
    }

    @Override
    public void onError(UiError uiError) {
        Log.w(TAG, "share failed: " + uiError.errorMessage);
    }

    @Override
    public void onCancel() {
        Log.i(TAG, "share cancelled");
    }
}
