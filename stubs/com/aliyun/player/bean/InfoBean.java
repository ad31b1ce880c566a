// Stand-in for the Aliyun player SDK (a player, renderer and native library that no registry serves):
// one info report: its code, which may be missing, and its extra message.
package com.aliyun.player.bean;

public class InfoBean {
    private final InfoCode mCode;
    private final String mExtraMsg;

    public InfoBean(InfoCode code, String extraMsg) {
        mCode = code;
        mExtraMsg = extraMsg;
    }

    public InfoCode getCode() {
        return mCode;
    }

    public String getExtraMsg() {
        return mExtraMsg;
    }
}
