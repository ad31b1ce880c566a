// Stand-in for the Aliyun player SDK (a player, renderer and native library that no registry serves):
// it keeps each global option it is given.
package com.aliyun.player;

import java.util.HashMap;
import java.util.Map;

public class AliPlayerGlobalSettings {
    private static final Map<Integer, Integer> sOptions = new HashMap<>();

    public static void setOption(int key, int value) {
        sOptions.put(key, value);
    }

    public static Integer getOption(int key) {
        return sOptions.get(key);
    }
}
