/*
 * A framed message must begin and end on one thread, since its fields go into that thread's
 * builder; posting a field or ending without a begin first throws, and ending clears the builder.
 */
package host;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import org.bradalix.lib.EvtHelper;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the native game engine, which can't be had here: a Robolectric shadow of
 * EvtHelper's native methods. Each framed message is printed as one line, its fields joined by
 * spaces ("[native] 1008 1"), as is every other call that the engine receives; each line is kept
 * in received. A screenshot is a blank bitmap of the screen's size.
 */
@Implements(value = EvtHelper.class, isInAndroidSdk = false)
public class ShadowEvtHelper {
    public static final List<String> received = new CopyOnWriteArrayList<>();
    private static final ThreadLocal<StringBuilder> frame = new ThreadLocal<>();

    private static void receive(String line) {
        received.add(line);
        System.out.println("[native] " + line);
    }

    private static void append(String field) {
        StringBuilder msg = frame.get();
        msg.append(msg.length() == 0 ? "" : " ").append(field);
    }

    @Implementation
    protected static void nativeBeginPostMsg() {
        frame.set(new StringBuilder());
    }

    @Implementation
    protected static void nativePostMsgInt(int value) {
        append(String.valueOf(value));
    }

    @Implementation
    protected static void nativePostMsgString(String value) {
        append(value);
    }

    @Implementation
    protected static void nativeEndPostMsg() {
        receive(frame.get().toString());
        frame.remove();
    }

    @Implementation
    protected static void nativeNotifyPermissionsResult(int requestCode, int grantedMask, int silent) {
        receive("permissions " + requestCode + " " + grantedMask + " " + silent);
    }

    @Implementation
    protected static void nativeNotifyImeHeight(int height) {
        receive("ime " + height);
    }

    @Implementation
    protected static Bitmap nativePrintScreenToBitmap(int flags) {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        receive("printScreen " + flags);
        return Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
    }
}
