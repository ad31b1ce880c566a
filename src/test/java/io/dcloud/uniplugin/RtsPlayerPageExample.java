package io.dcloud.uniplugin;

import android.app.Activity;

import io.dcloud.feature.uniapp.UniSDKInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;

/**
 * A page holding one {@code <aliyun-rts-player>}, driven as the uni-app runtime drives it, printing
 * each event the page gets. Run: mvn -q test -Dtest=RtsPlayerPageExample -Dsrc=URL
 */
@RunWith(RobolectricTestRunner.class)
public class RtsPlayerPageExample {
    @Test
    public void play() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UniSDKInstance page = new UniSDKInstance(activity);
        AliyunRtsPlayerComponent player = new AliyunRtsPlayerComponent(page, null, null);
        // Autoplay given after src still takes effect, because the prepared callback runs only
        // when the looper idles below.
        player.createView();
        // The address comes from the src system property, with an artc address as the default.
        player.updateProperty("src", System.getProperty("src", "artc://live.example.com/app/stream"));
        player.updateProperty("autoplay", true);
        ShadowLooper.idleMainLooper();
        for (Map.Entry<String, Map<String, Object>> event : page.getEvents()) {
            System.out.println(event.getKey() + " " + event.getValue());
        }
    }
}
