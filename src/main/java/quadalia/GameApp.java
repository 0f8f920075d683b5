/*
 * Sets up crash reporting with the application context once the parent application's own creation
 * step has run.
 */
package quadalia;

import com.sqwan.msdk.api.sdk.JrttApplication;

import org.bradalix.lib.CrashReporter;

public class GameApp extends JrttApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        CrashReporter.getInstance().init(getApplicationContext());
    }
}
