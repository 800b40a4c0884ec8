/*
 * Stand-in for the QQ share SDK, which no registry serves: how a share ended.
 */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError uiError);

    void onCancel();
}
