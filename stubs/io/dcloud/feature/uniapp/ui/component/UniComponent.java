// Stand-in for the uni-app runtime's component base class (a host program that no registry serves). It
// does the runtime's part: builds the host view, sets page attributes by their @UniComponentProp name,
// and hands fired events to the page's UniSDKInstance. The Activity's lifecycle calls are forwarded by
// whoever hosts the page.
package io.dcloud.feature.uniapp.ui.component;

import android.content.Context;
import android.view.View;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniComponentProp;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;

import java.lang.reflect.Method;
import java.util.Map;

public abstract class UniComponent<T extends View> {
    private final UniSDKInstance mInstance;
    private T mHost;

    public UniComponent(UniSDKInstance instance, AbsVContainer parent, AbsComponentData basicComponentData) {
        mInstance = instance;
    }

    protected abstract T initComponentHostView(Context context);

    protected void onHostViewInitialized(T host) {
    }

    public void createView() {
        mHost = initComponentHostView(mInstance.getContext());
        onHostViewInitialized(mHost);
    }

    public T getHostView() {
        return mHost;
    }

    public void updateProperty(String name, Object value) throws ReflectiveOperationException {
        for (Method method : getClass().getMethods()) {
            UniComponentProp prop = method.getAnnotation(UniComponentProp.class);
            if (prop != null && prop.name().equals(name)) {
                method.invoke(this, value);
                return;
            }
        }
    }

    public void fireEvent(String type, Map<String, Object> data) {
        mInstance.fireEvent(type, data);
    }

    public void onActivityPause() {
    }

    public void onActivityResume() {
    }

    public void onActivityDestroy() {
    }

    /** Called when the page removes the component, while the Activity may keep running. */
    public void destroy() {
    }
}
