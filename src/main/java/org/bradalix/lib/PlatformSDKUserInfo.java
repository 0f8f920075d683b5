/*
 * Plain holder; nothing here sets, checks or copies the fields.
 */
package org.bradalix.lib;

/**
 * The account that a login or an account switch reports to native code: uid, then token.
 */
public final class PlatformSDKUserInfo {

    public String uid;
    public String token;
}
