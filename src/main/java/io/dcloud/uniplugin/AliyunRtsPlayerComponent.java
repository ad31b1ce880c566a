/*
 * Embeds a video player in a uni-app page as a native component. The component sets its properties
 * and JS methods to drive the player, and forwards player callbacks to script as component events.
 * initComponentHostView builds the view and the player, and registers the listeners. Later calls
 * to setSrc, setUrl or onHostViewInitialized apply the stored URL and prepare, and the prepared
 * callback starts playback when autoplay is set. Every event goes through emitEvent, which finds a
 * fireEvent overload by reflection on first use and caches it. Activity pause stops the player,
 * resume prepares it again, and destroy releases it.
 */
package io.dcloud.uniplugin;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.player.AliPlayer;
import com.aliyun.player.AliPlayerFactory;
import com.aliyun.player.AliPlayerGlobalSettings;
import com.aliyun.player.IPlayer;
import com.aliyun.player.bean.InfoCode;
import com.aliyun.player.nativeclass.PlayerConfig;
import com.aliyun.player.source.UrlSource;
import com.aliyun.player.videoview.AliDisplayView;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniComponentProp;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;
import io.dcloud.feature.uniapp.ui.component.UniComponentType;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

@UniComponentType("aliyun-rts-player")
public class AliyunRtsPlayerComponent extends UniComponent<FrameLayout> {
    private static final String TAG = "AliyunRtsPlayer";
    /**
     * True only when the static initializer loaded the native library. It is reported to script
     * through the debug event and nowhere else, so the player is created either way.
     */
    private static final boolean RTS_SDK_LOADED;
    // Sentinel meaning a parameter type cannot be filled in
    private static final Object UNSUPPORTED_ARG = new Object();

    /**
     * Created in initComponentHostView and set to null by release and onActivityDestroy. Each
     * public method checks it for null, so calls made after release do nothing.
     */
    private AliPlayer mAliPlayer;
    private AliDisplayView mAliDisplayView;
    /**
     * Holds the latest URL even while no player exists, so onHostViewInitialized and
     * onActivityResume can apply it again later.
     */
    private String mPlayUrl;
    private boolean mAutoplay = false;
    /**
     * Holds the first fireEvent overload that worked, so later events skip the hierarchy search.
     */
    private Method mResolvedFireEventMethod;

    static {
        boolean loaded=false;
        // The load failure is caught so the class still loads and the component can report the
        // failure instead of crashing.
        try {
            System.loadLibrary("RtsSDK");
            loaded = true;
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "RtsSDK native library load failed", e);
        }
        RTS_SDK_LOADED = loaded;
    }

    public AliyunRtsPlayerComponent(UniSDKInstance instance, AbsVContainer parent, AbsComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @Override
    protected FrameLayout initComponentHostView(Context context) {
        FrameLayout frameLayout = new FrameLayout(context);
        mAliDisplayView = new AliDisplayView(context);

        mAliDisplayView.setPreferDisplayView(AliDisplayView.DisplayViewType.SurfaceView);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mAliDisplayView.setLayoutParams(params);
        frameLayout.addView(mAliDisplayView);

        // The player exists only from this point on, so a src set before the host view is built is
        // only stored in mPlayUrl.
        mAliPlayer = AliPlayerFactory.createAliPlayer(context);
        mAliPlayer.setDisplayView(mAliDisplayView);

        AliPlayerGlobalSettings.setOption(6, 1);

        // The listeners are registered before the view is returned, so the first prepare already
        // reports prepared and state events.
        setupListeners();
        return frameLayout;
    }

    @Override
    protected void onHostViewInitialized(FrameLayout host) {
        super.onHostViewInitialized(host);

        JSONObject status = new JSONObject();
        status.put("rtsSdkLoaded", RTS_SDK_LOADED);
        emitEvent("debug", status);

        // Handles a src property that arrived before the player existed, when setSrc could only
        // store it.
        if (mPlayUrl != null) {
            applyDataSource(mPlayUrl);
            prepareIfPossible();
        }
    }

    @UniComponentProp(name = "src")
    public void setSrc(String src) {
        mPlayUrl = src;
        if (mAliPlayer != null) {
            applyDataSource(src);
            prepareIfPossible();
        }
    }

    @UniComponentProp(name = "autoplay")
    public void setAutoplay(boolean autoplay) {
        // Read only in the prepared callback and on activity resume, so setting it after prepared
        // does not start playback.
        mAutoplay = autoplay;
    }

    @UniComponentProp(name = "muted")
    public void setMutedProp(boolean muted) {
        // No field keeps this value, so a muted property set before the player exists is dropped.
        if (mAliPlayer != null) {
            mAliPlayer.setMute(muted);
        }
    }

    /**
     * Takes a JSON command string such as {"action":"setVolume","volume":0.5} and dispatches it to
     * the matching JS method. A missing or unknown action is ignored. A parse or dispatch failure
     * is logged and sent as a debug event carrying the raw command.
     */
    @UniComponentProp(name = "cmd")
    public void handleCmd(String cmd) {
        if (cmd == null || cmd.isEmpty()) {
            return;
        }
        try {
            JSONObject obj = JSONObject.parseObject(cmd);
            String action = obj.getString("action");
            if (action == null) {
                return;
            }
            switch (action) {
                case "setUrl":
                    String url = obj.getString("url");
                    if (url != null) {
                        setUrl(url);
                    }
                    break;
                case "prepare":
                    prepare();
                    break;
                case "start":
                    start();
                    break;
                case "stop":
                    stop();
                    break;
                case "release":
                    release();
                    break;
                case "enableDowngrade":
                    String downgradeUrl = obj.getString("url");
                    if (downgradeUrl != null) {
                        enableDowngrade(downgradeUrl);
                    }
                    break;
                case "setMuted":
                    // A missing "muted" key reads as false, so the command unmutes.
                    setMuted(obj.getBooleanValue("muted"));
                    break;
                case "setVolume":
                    // A missing "volume" key reads as 0, which silences the player.
                    setVolume(obj.getFloatValue("volume"));
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            Log.e(TAG, "handle cmd failed: " + cmd, e);
            JSONObject error = new JSONObject();
            error.put("msg", "handle cmd failed");
            error.put("cmd", cmd);
            emitEvent("debug", error);
        }
    }

    @UniJSMethod
    public void setUrl(String url) {
        mPlayUrl = url;
        if (mAliPlayer != null) {
            applyDataSource(url);
            prepareIfPossible();
        }
    }

    @UniJSMethod
    public void prepare() {
        if (mAliPlayer != null) {
            mAliPlayer.prepare();
        }
    }

    @UniJSMethod
    public void start() {
        if (mAliPlayer != null) {
            mAliPlayer.start();
        }
    }

    @UniJSMethod
    public void stop() {
        if (mAliPlayer != null) {
            mAliPlayer.stop();
        }
    }

    /**
     * Only initComponentHostView creates a player, so after this call setUrl and the other methods
     * only store values or do nothing.
     */
    @UniJSMethod
    public void release() {
        if (mAliPlayer != null) {
            mAliPlayer.releaseAsync();
            mAliPlayer = null;
        }
    }

    /**
     * Hands the player a fallback source along with its current config object.
     */
    @UniJSMethod
    public void enableDowngrade(String downgradeUrl) {
        if (mAliPlayer == null || downgradeUrl == null) {
            return;
        }
        PlayerConfig config = mAliPlayer.getConfig();
        UrlSource downgradeSource = new UrlSource();
        downgradeSource.setUri(downgradeUrl);
        mAliPlayer.enableDowngrade(downgradeSource, config);
    }

    @UniJSMethod
    public void setMuted(boolean muted) {
        if (mAliPlayer != null) {
            mAliPlayer.setMute(muted);
        }
    }

    @UniJSMethod
    public void setVolume(float volume) {
        if (mAliPlayer != null) {
            // Clamps to the range 0 to 1, so 1.5 becomes 1 and -0.2 becomes 0.
            float v = Math.max(0f, Math.min(1f, volume));
            mAliPlayer.setVolume(v);
        }
    }

    private void prepareIfPossible() {
        // A null or empty URL leaves the player unprepared instead of preparing with no source.
        if (mAliPlayer == null || mPlayUrl == null || mPlayUrl.isEmpty()) {
            return;
        }
        mAliPlayer.prepare();
    }

    private void applyDataSource(String url) {
        if (mAliPlayer == null || url == null || url.isEmpty()) {
            return;
        }
        UrlSource urlSource = new UrlSource();
        urlSource.setUri(url);
        mAliPlayer.setDataSource(urlSource);

        // The config is read, changed and written back, so its other fields keep their values.
        // Non-artc URLs leave the config untouched, so values set for an earlier artc URL stay in
        // effect.
        if (url.startsWith("artc://")) {
            // artc 流使用低缓冲配置
            PlayerConfig config = mAliPlayer.getConfig();
            config.mMaxDelayTime = 1000;
            config.mStartBufferDuration = 10;
            config.mHighBufferDuration = 10;
            mAliPlayer.setConfig(config);
        }
    }

    private void setupListeners() {
        // The lambda reads mAliPlayer when it runs, not when it is registered.
        mAliPlayer.setOnPreparedListener(() -> {
            emitEvent("prepared", new JSONObject());
            if (mAutoplay) {
                mAliPlayer.start();
            }
        });

        // stateChanged always carries the raw state number, and the started and stopped events
        // come in addition to it.
        mAliPlayer.setOnStateChangedListener(newState -> {
            JSONObject detail = new JSONObject();
            detail.put("state", newState);
            emitEvent("stateChanged", detail);

            // 3 = started, 5 = stopped
            if (newState == 3) {
                emitEvent("started", new JSONObject());
            } else if (newState == 5) {
                emitEvent("stopped", new JSONObject());
            }
        });

        mAliPlayer.setOnInfoListener(infoBean -> {
            JSONObject detail = new JSONObject();
            // Sends -1 when the SDK gives no code object.
            detail.put("code", infoBean.getCode() != null ? infoBean.getCode().getValue() : -1);
            detail.put("extraMsg", infoBean.getExtraMsg());
            // For a trace-ID info code the extra message is also sent under "traceId" for
            // convenience.
            if (infoBean.getCode() == InfoCode.DemuxerTraceID) {
                detail.put("traceId", infoBean.getExtraMsg());
            }
            emitEvent("info", detail);
        });

        mAliPlayer.setOnErrorListener(errorInfo -> {
            JSONObject detail = new JSONObject();
            detail.put("code", errorInfo.getCode() != null ? errorInfo.getCode().getValue() : -1);
            detail.put("msg", errorInfo.getMsg());
            emitEvent("error", detail);
        });

        mAliPlayer.setOnLoadingStatusListener(new IPlayer.OnLoadingStatusListener() {
            @Override
            public void onLoadingBegin() {
                emitEvent("loadingBegin", new JSONObject());
            }

            @Override
            public void onLoadingProgress(int percent, float netSpeed) {
                JSONObject data = new JSONObject();
                data.put("percent", percent);
                data.put("netSpeed", netSpeed);
                emitEvent("loadingProgress", data);
            }

            @Override
            public void onLoadingEnd() {
                emitEvent("loadingEnd", new JSONObject());
            }
        });
    }

    /**
     * A null detail becomes an empty object. Invocation errors are logged and dropped, so player
     * callbacks never throw from here.
     */
    private void emitEvent(String eventName, JSONObject detail) {
        JSONObject payload = detail != null ? detail : new JSONObject();
        try {
            if (invokeResolvedFireEvent(eventName, payload)) {
                return;
            }
        } catch (Exception e) {
            Log.e(TAG, "emitEvent failed: " + eventName, e);
            return;
        }
        Log.w(TAG, "No compatible fireEvent signature found for event: " + eventName);
    }

    // Finds a usable fireEvent overload by reflection along the class hierarchy and caches it
    private boolean invokeResolvedFireEvent(String eventName, JSONObject detail) throws Exception {
        if (mResolvedFireEventMethod != null) {
            return tryInvokeFireEvent(mResolvedFireEventMethod, eventName, detail);
        }

        Class<?> clazz = getClass();
        // Walks from the runtime class up through each superclass, including protected and private
        // declarations. Within a class, the first acceptable overload in getDeclaredMethods order
        // wins. Trying a candidate fires the event itself, so the search stops there. A candidate
        // that throws ends the search without being cached.
        while (clazz != null) {
            Method[] methods = clazz.getDeclaredMethods();
            for (Method method : methods) {
                if (!"fireEvent".equals(method.getName())) {
                    continue;
                }
                if (tryInvokeFireEvent(method, eventName, detail)) {
                    mResolvedFireEventMethod = method;
                    Log.i(TAG, "Resolved fireEvent signature: " + method.toGenericString());
                    return true;
                }
            }
            clazz = clazz.getSuperclass();
        }
        return false;
    }

    private boolean tryInvokeFireEvent(Method method, String eventName, JSONObject detail) throws Exception {
        Class<?>[] paramTypes = method.getParameterTypes();
        // Only overloads of two or three parameters whose first parameter is String are
        // considered.
        if (paramTypes.length < 2 || paramTypes.length > 3 || !String.class.equals(paramTypes[0])) {
            return false;
        }

        Object payloadArg = coerceArg(paramTypes[1], detail);
        if (payloadArg == UNSUPPORTED_ARG) {
            return false;
        }

        Object[] args;
        if (paramTypes.length == 2) {
            args = new Object[]{eventName, payloadArg};
        } else {
            Object extraArg = coerceExtraArg(paramTypes[2]);
            if (extraArg == UNSUPPORTED_ARG) {
                return false;
            }
            args = new Object[]{eventName, payloadArg, extraArg};
        }

        // Needed because the matched overload may be protected or private in a superclass.
        method.setAccessible(true);
        method.invoke(this, args);
        return true;
    }

    /**
     * A parameter of type JSONObject, or any supertype such as Map or Object, receives the detail
     * object itself. A String or CharSequence parameter receives its JSON text, for example
     * {"percent":50}. Any other type rejects the overload.
     */
    private Object coerceArg(Class<?> type, JSONObject detail) {
        if (type.isAssignableFrom(JSONObject.class)) {
            return detail;
        }
        if (type.isAssignableFrom(Map.class)) {
            return new HashMap<String, Object>(detail);
        }
        if (type == String.class || type == CharSequence.class) {
            return detail.toJSONString();
        }
        return UNSUPPORTED_ARG;
    }

    /**
     * Fills a third parameter with a neutral value. A reference type that can hold a HashMap gets
     * an empty map, and any other reference type gets null. A boolean gets false and the numeric
     * primitives int, long, float and double get zero. Only char, byte and short are rejected.
     */
    private Object coerceExtraArg(Class<?> type) {
        if (!type.isPrimitive()) {
            if (type.isAssignableFrom(HashMap.class)) {
                return new HashMap<String, Object>();
            }
            if (type.isAssignableFrom(Map.class)) {
                return new HashMap<String, Object>();
            }
            return null;
        }

        if (type == boolean.class) {
            return false;
        }
        if (type == int.class) {
            return 0;
        }
        if (type == long.class) {
            return 0L;
        }
        if (type == float.class) {
            return 0f;
        }
        if (type == double.class) {
            return 0d;
        }
        return UNSUPPORTED_ARG;
    }

    @Override
    public void onActivityPause() {
        super.onActivityPause();
        if (mAliPlayer != null) {
            // Playback is stopped rather than paused, which is why resume must prepare again.
            mAliPlayer.stop();
        }
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();
        if (mAliPlayer != null && mPlayUrl != null && !mPlayUrl.isEmpty()) {
            // Sets the source again, which also reapplies the artc low-buffer config before the
            // new prepare.
            applyDataSource(mPlayUrl);
            mAliPlayer.prepare();
            if (mAutoplay) {
                mAliPlayer.start();
            }
        }
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        if (mAliPlayer != null) {
            // Unlike release(), this releases synchronously, and clearing the field turns the
            // later destroy call into a no-op.
            mAliPlayer.release();
            mAliPlayer = null;
        }
    }

    @Override
    public void destroy() {
        // If onActivityDestroy already ran, mAliPlayer is null and the release below does nothing.
        super.destroy();
        // The page removed the component while the activity may live on, so the player goes too.
        release();
    }
}
