// Stand-in for the Aliyun player SDK (a player, renderer and native library that no registry serves):
// the kinds of info a player reports, with their numbers.
package com.aliyun.player.bean;

public enum InfoCode {
    CurrentPosition(1),
    DemuxerTraceID(2);

    private final int mValue;

    InfoCode(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }
}
