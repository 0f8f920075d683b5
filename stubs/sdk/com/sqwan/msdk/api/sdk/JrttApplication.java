package com.sqwan.msdk.api.sdk;

import android.app.Application;

/**
 * Stand-in for the platform SDK's application base class (see SQwanCore); it adds nothing here.
 */
public class JrttApplication extends Application {
}
