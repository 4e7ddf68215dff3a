/* Stand-in for the TalkingData game analytics SDK, which no package registry serves: each call logs one line under the tag "TalkingData"; the service behind it is not rebuilt. */
package com.tendcloud.tenddata;

import android.util.Log;

public class TDGAVirtualCurrency {
    public static void onReward(double currencyAmount, String reason) {
        Log.i(TalkingDataGA.TAG, "onReward " + currencyAmount + " " + reason);
    }
}
