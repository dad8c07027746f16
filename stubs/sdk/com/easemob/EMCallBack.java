// Stand-in for the Easemob chat SDK (com.easemob.EMCallBack), written for this app; not the real SDK.
package com.easemob;

/**
 * Result of an asynchronous chat call (login, logout, sendMessage).
 */
public interface EMCallBack {

    void onSuccess();

    void onError(int code, String message);

    void onProgress(int progress, String status);
}
