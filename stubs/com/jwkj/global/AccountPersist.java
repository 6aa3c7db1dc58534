/** Stand-in for the IP-camera P2P SDK's AccountPersist (com.jwkj, not served by any registry): the active account, kept in memory. */
package com.jwkj.global;

import android.content.Context;

import com.jwkj.entity.Account;

public class AccountPersist {

    private static final AccountPersist INSTANCE = new AccountPersist();
    private Account active;

    public static AccountPersist getInstance() {
        return INSTANCE;
    }

    /** null until setActiveAccount. */
    public synchronized Account getActiveAccountInfo(Context context) {
        return active;
    }

    public synchronized void setActiveAccount(Context context, Account account) {
        active = account;
    }
}
