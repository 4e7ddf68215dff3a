/* Stand-in for the TalkingData game analytics SDK, which no package registry serves: each call logs one line under the tag "TalkingData"; the service behind it is not rebuilt. */
package com.tendcloud.tenddata;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/** One account per uid. */
public class TDGAAccount {
    public enum AccountType { TYPE1, TYPE2, TYPE3, TYPE4, TYPE5, TYPE6, TYPE7 }

    private static final Map<String, TDGAAccount> accounts = new HashMap<>();
    private final String uid;

    private TDGAAccount(String uid) {
        this.uid = uid;
    }

    public static synchronized TDGAAccount setAccount(String uid) {
        Log.i(TalkingDataGA.TAG, "setAccount " + uid);
        return accounts.computeIfAbsent(uid, TDGAAccount::new);
    }

    public void setGameServer(String server) {
        Log.i(TalkingDataGA.TAG, "setGameServer " + uid + " " + server);
    }

    public void setAccountType(AccountType type) {
        Log.i(TalkingDataGA.TAG, "setAccountType " + uid + " " + type);
    }

    public void setLevel(int level) {
        Log.i(TalkingDataGA.TAG, "setLevel " + uid + " " + level);
    }
}
