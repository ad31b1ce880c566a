// Stand-in for the uni-app runtime's page instance (a host program that no registry serves): it holds
// the page's Context and keeps every event fired to the page, name and payload, in order.
package io.dcloud.feature.uniapp;

import android.content.Context;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UniSDKInstance {
    private final Context mContext;
    private final List<Map.Entry<String, Map<String, Object>>> mEvents = new ArrayList<>();

    public UniSDKInstance(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public void fireEvent(String type, Map<String, Object> data) {
        mEvents.add(new AbstractMap.SimpleEntry<>(type, data));
    }

    public List<Map.Entry<String, Map<String, Object>>> getEvents() {
        return mEvents;
    }
}
