// Stand-in for the Aliyun player SDK (a player, renderer and native library that no registry serves):
// the kinds of error a player reports, with their numbers.
package com.aliyun.player.bean;

public enum ErrorCode {
    ERROR_NO_SOURCE(1);

    private final int mValue;

    ErrorCode(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }
}
