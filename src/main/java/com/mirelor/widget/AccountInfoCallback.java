package com.mirelor.widget;

import com.mirelor.been.AccountInfo;

/** Receives the account found for a contact's number. */
public interface AccountInfoCallback {
    void onAccountInfo(AccountInfo account);
}
