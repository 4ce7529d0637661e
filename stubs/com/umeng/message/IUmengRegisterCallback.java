// Stand-in for Umeng push's IUmengRegisterCallback: not the SDK itself.
package com.umeng.message;

public interface IUmengRegisterCallback {
    void onSuccess(String deviceToken);

    void onFailure(String errorCode, String errorDesc);
}
