/**
 * Stand-in for the IP-camera P2P SDK's settings event sink (com.jwkj, not served by any registry):
 * the stand-in P2PHandler broadcasts its answers itself, so this only has to exist for
 * P2PHandler.p2pInit.
 */
package com.jwkj;

public class SettingListener {
}
