/*
 * Creates a new XGameSDK, whose constructor is package-private, as an IPlatformSDK.
 */
package quadalia;

import org.bradalix.lib.IPlatformSDK;

public class XGameSdkFactory {

    public static IPlatformSDK createSdk() {
        return new XGameSDK();
    }
}
