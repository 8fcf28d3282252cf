// Stand-in for the Umeng push SDK's register callback (not served).
package com.umeng.message;

public interface IUmengRegisterCallback {

    void onSuccess(String deviceToken);

    void onFailure(String code, String description);
}
