// Stand-in for the Aliyun player SDK (a player, renderer and native library that no registry serves):
// the view a player draws into. It keeps which kind of view it should draw with and draws nothing.
package com.aliyun.player.videoview;

import android.content.Context;
import android.widget.FrameLayout;

public class AliDisplayView extends FrameLayout {
    public enum DisplayViewType { SurfaceView, TextureView }

    private DisplayViewType mPreferDisplayView = DisplayViewType.TextureView;

    public AliDisplayView(Context context) {
        super(context);
    }

    public void setPreferDisplayView(DisplayViewType type) {
        mPreferDisplayView = type;
    }

    public DisplayViewType getPreferDisplayView() {
        return mPreferDisplayView;
    }
}
