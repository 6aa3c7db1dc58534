/**
 * Stand-in for the IP-camera P2P SDK's P2P event sink (com.jwkj, not served by any registry): the
 * real one turns device events into broadcasts; the stand-in P2PHandler broadcasts its answers
 * itself, so this only has to exist for P2PHandler.p2pInit.
 */
package com.jwkj;

public class P2PListener {
}
