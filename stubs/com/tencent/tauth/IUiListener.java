/*
 * Stand-in for the QQ Open SDK (com.tencent.tauth), which no package registry serves: the
 * members that QqHandler calls, nothing else. See README.md.
 */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
