/** Stand-in for the IP-camera P2P SDK's Account (com.jwkj, not served by any registry): a vendor-cloud login. */
package com.jwkj.entity;

public class Account {
    public String three_number;
    public String phone;
    public String email;
    public String sessionId;
    public String rCode1;
    public String rCode2;
    public String countryCode;
}
