// Stand-in for the Aliyun player SDK (a player, renderer and native library that no registry serves):
// the buffering settings of a player, in milliseconds.
package com.aliyun.player.nativeclass;

public class PlayerConfig implements Cloneable {
    public int mMaxDelayTime;
    public int mStartBufferDuration;
    public int mHighBufferDuration;

    public PlayerConfig copy() {
        try {
            return (PlayerConfig) clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
