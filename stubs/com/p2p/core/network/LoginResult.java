/**
 * Stand-in for the IP-camera P2P SDK's LoginResult (com.p2p.core, not served by any registry):
 * the vendor-cloud login answer. error_code: "0" ok, "23" session expired, "998" try again.
 */
package com.p2p.core.network;

public class LoginResult {
    public String error_code;
    public String rCode1;
    public String rCode2;
    public String contactId;
    public String phone;
    public String email;
    public String sessionId;
    public String countryCode;
}
