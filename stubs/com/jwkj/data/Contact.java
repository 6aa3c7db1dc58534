/**
 * Stand-in for the IP-camera P2P SDK's Contact (com.jwkj, not served by any registry): one camera
 * of the user. Serializable, as it travels as the "contact" Intent extra.
 */
package com.jwkj.data;

import java.io.Serializable;
import java.net.InetAddress;

public class Contact implements Serializable {

    private static final long serialVersionUID = 1L;

    public int id;
    public String contactId = "";
    public String contactName = "";
    /** As given by P2PHandler.EntryPassword. */
    public String contactPassword = "";
    /** 3: id starting with '0'; 5: doorbell. */
    public int contactType;
    public String activeUser;
    public int messageCount;
    /** Set when the camera was found on the LAN; the stand-in never sets it. */
    public InetAddress ipadressAddress;
    public boolean isClickGetDefenceState;
}
