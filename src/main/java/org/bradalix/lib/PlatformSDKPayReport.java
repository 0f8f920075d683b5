package org.bradalix.lib;

/**
 * Argument of IPlatformSDK.payReport, which reports nothing by default.
 */
public final class PlatformSDKPayReport {
}
