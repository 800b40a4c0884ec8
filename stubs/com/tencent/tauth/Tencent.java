/*
 * Stand-in for the QQ share SDK, which no registry serves, and for the QQ app behind it: a share
 * hands the bundle's local picture "imageLocalUrl" to the system with ACTION_SEND.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;

public class Tencent {
    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        String path = params.getString("imageLocalUrl");
        if (path == null || !new File(path).isFile()) {
            listener.onError(new UiError(-1, "no picture at " + path));
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        intent.putExtra(Intent.EXTRA_TITLE, params.getString("appName"));
        try {
            activity.startActivity(intent);
            listener.onComplete(appId);
        } catch (ActivityNotFoundException e) {
            listener.onError(new UiError(-2, "nothing can share a picture"));
        }
    }
}
