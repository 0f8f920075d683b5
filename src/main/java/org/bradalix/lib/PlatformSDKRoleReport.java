/*
 * Plain data carried as the message object of role report message 23; supportSrvOpenTime always
 * returns true.
 */
package org.bradalix.lib;

public final class PlatformSDKRoleReport {

    public int type;
    public int zoneId;
    public String zoneName;
    public String partyName;
    public String roleName;
    public long roleId;
    public int roleLevel;
    public int vipLevel;
    public long balance;
    public long roleUpdateTime; // Role update time
    public long roleCreateTime; // Role creation time
    public int srvOpenTime;

    public static boolean supportSrvOpenTime() {
        return true;
    }
}
