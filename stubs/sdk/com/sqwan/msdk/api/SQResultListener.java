package com.sqwan.msdk.api;

import android.os.Bundle;

/**
 * Stand-in for the platform SDK's result callback (see SQwanCore).
 */
public interface SQResultListener {
    void onSuccess(Bundle bundle);

    void onFailture(int code, String msg);
}
