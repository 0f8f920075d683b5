/*
 * Plain mutable data carried as the message object of pay request 22, with every field read by
 * whoever handles that message.
 */
package org.bradalix.lib;

public final class PlatformSDKPayParams {
    
    public String order_no;
    public String product_id;
    public int game_id;
    public String subject;
    public float money;
    public String serverName;
    public int sid;
    public String roleName;
    public long roleId;
    public int roleLevel;
    public String cp_param;
    public String sign;
    public long orderTime;
    public int radio;

    public int game_coin;
}
