// Stand-in for the VPN engine's constants (the engine is not in the tree and no VPN server is to be
// had): the keys VpnActivity saves its fields under and puts in OpenVpnService's start intent.
package com.norlabex.cat.fcd.player.fastconnect.api;

public class VpnConstant {
    public static final String address = "vpn_address";
    public static final String username = "vpn_username";
    public static final String password = "vpn_password";
    public static final String type = "vpn_type";
}
