// Stand-in for the Aliyun player SDK (a player, renderer and native library that no registry serves):
// it decodes and draws nothing. It keeps what it is given, moves through the states 2 (prepared),
// 3 (started) and 5 (stopped), and reports them to its listeners on the main thread after the call has
// returned, as a real player does; after a release it reports nothing more. What a stream raises (info,
// errors, buffering) can be raised through the public listeners.
package com.aliyun.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.aliyun.player.bean.ErrorCode;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.nativeclass.PlayerConfig;
import com.aliyun.player.source.UrlSource;
import com.aliyun.player.videoview.AliDisplayView;

public class AliPlayer {
    public IPlayer.OnPreparedListener mOnPreparedListener;
    public IPlayer.OnStateChangedListener mOnStateChangedListener;
    public IPlayer.OnInfoListener mOnInfoListener;
    public IPlayer.OnErrorListener mOnErrorListener;
    public IPlayer.OnLoadingStatusListener mOnLoadingStatusListener;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private PlayerConfig mConfig = new PlayerConfig();
    private UrlSource mDataSource;
    private AliDisplayView mDisplayView;
    private UrlSource mDowngradeSource;
    private PlayerConfig mDowngradeConfig;
    private boolean mMute;
    private float mVolume = 1f;
    private int mState;
    private boolean mReleasing;
    private boolean mReleased;

    AliPlayer(Context context) {
    }

    public void setOnPreparedListener(IPlayer.OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnStateChangedListener(IPlayer.OnStateChangedListener listener) {
        mOnStateChangedListener = listener;
    }

    public void setOnInfoListener(IPlayer.OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    public void setOnErrorListener(IPlayer.OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setOnLoadingStatusListener(IPlayer.OnLoadingStatusListener listener) {
        mOnLoadingStatusListener = listener;
    }

    public void setDisplayView(AliDisplayView view) {
        mDisplayView = view;
    }

    public AliDisplayView getDisplayView() {
        return mDisplayView;
    }

    public void setDataSource(UrlSource source) {
        mDataSource = source;
    }

    public UrlSource getDataSource() {
        return mDataSource;
    }

    /** Returns a copy: a change reaches the player only through setConfig. */
    public PlayerConfig getConfig() {
        return mConfig.copy();
    }

    public void setConfig(PlayerConfig config) {
        mConfig = config.copy();
    }

    public void setMute(boolean mute) {
        mMute = mute;
    }

    public boolean isMute() {
        return mMute;
    }

    public void setVolume(float volume) {
        mVolume = volume;
    }

    public float getVolume() {
        return mVolume;
    }

    public void enableDowngrade(UrlSource source, PlayerConfig config) {
        mDowngradeSource = source;
        mDowngradeConfig = config;
    }

    public UrlSource getDowngradeSource() {
        return mDowngradeSource;
    }

    public PlayerConfig getDowngradeConfig() {
        return mDowngradeConfig;
    }

    public void prepare() {
        if (mDataSource == null) {
            report(() -> mOnErrorListener.onError(new ErrorInfo(ErrorCode.ERROR_NO_SOURCE, "no data source")));
            return;
        }
        setState(2);
        report(() -> mOnPreparedListener.onPrepared());
    }

    public void start() {
        setState(3);
    }

    public void stop() {
        setState(5);
    }

    public int getState() {
        return mState;
    }

    public void release() {
        mReleasing = true;
        mReleased = true;
    }

    /** Stops reporting at once; the release itself completes on the main thread. */
    public void releaseAsync() {
        mReleasing = true;
        mHandler.post(this::release);
    }

    public boolean isReleased() {
        return mReleased;
    }

    private void setState(int state) {
        if (mReleasing || state == mState) {
            return;
        }
        mState = state;
        report(() -> mOnStateChangedListener.onStateChanged(state));
    }

    private void report(Runnable callback) {
        mHandler.post(() -> {
            if (!mReleasing) {
                callback.run();
            }
        });
    }
}
