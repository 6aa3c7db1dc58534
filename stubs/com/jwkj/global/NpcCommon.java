/** Stand-in for the IP-camera P2P SDK's NpcCommon (com.jwkj, not served by any registry): the active user. */
package com.jwkj.global;

public class NpcCommon {

    /** Id of the logged-in vendor-cloud user; contacts are kept per user. */
    public static String mThreeNum;
}
