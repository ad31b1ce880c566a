// Stand-in for the Aliyun player SDK (a player, renderer and native library that no registry serves):
// it makes a stand-in player and keeps the one it made last, so that a test can reach it.
package com.aliyun.player;

import android.content.Context;

public class AliPlayerFactory {
    private static AliPlayer sLastPlayer;

    public static AliPlayer createAliPlayer(Context context) {
        sLastPlayer = new AliPlayer(context);
        return sLastPlayer;
    }

    public static AliPlayer getLastPlayer() {
        return sLastPlayer;
    }
}
