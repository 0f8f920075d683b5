package com.sqwan.msdk.api.tool;

import android.graphics.Bitmap;

/**
 * Stand-in for the platform SDK's screenshot source (see SQwanCore): the game draws the picture
 * that the SDK asks for.
 */
public interface IScreenshotListener {
    Bitmap createScreenshot();
}
