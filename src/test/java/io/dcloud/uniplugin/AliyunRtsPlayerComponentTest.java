/*
 * Robolectric tests that drive an AliyunRtsPlayerComponent the way the page runtime would: they
 * set attributes, create the view, and call its script methods and lifecycle hooks. They then
 * check the AliPlayer that the factory made last and the events recorded on the UniSDKInstance.
 * The player posts its state, prepare and error reports to the main looper, so most steps idle
 * that looper before asserting; listener callbacks that a test invokes itself fire at once. Player
 * states read as 2 prepared, 3 started, 5 stopped, and 0 before any change.
 */
package io.dcloud.uniplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.aliyun.player.AliPlayer;
import com.aliyun.player.AliPlayerFactory;
import com.aliyun.player.AliPlayerGlobalSettings;
import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.bean.InfoCode;
import com.aliyun.player.videoview.AliDisplayView;

import io.dcloud.feature.uniapp.UniSDKInstance;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AliyunRtsPlayerComponentTest {
    private static final String ARTC = "artc://live.example.com/app/stream";
    private static final String HTTP = "http://live.example.com/app/stream.flv";

    private UniSDKInstance page;
    private AliyunRtsPlayerComponent component;

    /**
     * Each test gets a fresh Activity, page and component, so the event list starts empty. The
     * parent and component data are passed as null because the base class ignores them.
     */
    @Before
    public void setUp() {
        page = new UniSDKInstance(Robolectric.buildActivity(Activity.class).setup().get());
        component = new AliyunRtsPlayerComponent(page, null, null);
    }

    /**
     * Autoplay is set before the view exists, and src after it, so the player already exists when
     * the source arrives. The src step is idled so that prepare reports have landed. The returned
     * player is whichever one the factory created most recently.
     */
    private AliPlayer open(String src, boolean autoplay) throws Exception {
        component.updateProperty("autoplay", autoplay);
        component.createView();
        set("src", src);
        return AliPlayerFactory.getLastPlayer();
    }

    /**
     * Idling after every property write lets posted player reports reach the page before the
     * caller asserts.
     */
    private void set(String prop, Object value) throws Exception {
        component.updateProperty(prop, value);
        ShadowLooper.idleMainLooper();
    }

    private List<String> names() {
        return page.getEvents().stream().map(Map.Entry::getKey).collect(Collectors.toList());
    }

    /**
     * Scans the whole list and keeps the latest match, so a repeated event name yields its newest
     * payload. It returns null when no event has that name.
     */
    private Map<String, Object> last(String name) {
        Map<String, Object> found = null;
        for (Map.Entry<String, Map<String, Object>> event : page.getEvents()) {
            found = event.getKey().equals(name) ? event.getValue() : found;
        }
        return found;
    }

    @Test
    public void hostViewHoldsSurfaceDisplayViewBoundToPlayerAndReportsSdk() throws Exception {
        AliPlayer player = open("", false);
        // The host view is a ViewGroup whose first child is the display view the player draws
        // into.
        AliDisplayView view = (AliDisplayView) component.getHostView().getChildAt(0);
        assertEquals(AliDisplayView.DisplayViewType.SurfaceView, view.getPreferDisplayView());
        assertSame(view, player.getDisplayView());
        // Only checks that global option 6 was set to 1; the test gives no meaning for either
        // number.
        assertEquals(Integer.valueOf(1), AliPlayerGlobalSettings.getOption(6));
        assertEquals(Arrays.asList("debug"), names());
        assertEquals(false, last("debug").get("rtsSdkLoaded"));
    }

    @Test
    public void artcSrcPreparesWithLowLatencyConfig() throws Exception {
        AliPlayer player = open(ARTC, false);
        assertEquals(ARTC, player.getDataSource().getUri());
        assertEquals(1000, player.getConfig().mMaxDelayTime);
        assertEquals(10, player.getConfig().mStartBufferDuration);
        assertEquals(10, player.getConfig().mHighBufferDuration);
        // Without autoplay the sequence stops at prepared, with no started event.
        assertEquals(Arrays.asList("debug", "stateChanged", "prepared"), names());
    }

    @Test
    public void emptySrcPreparesNothingAndOtherUrlGetsNoLowLatencyConfig() throws Exception {
        // Autoplay is on, but an empty src never sets a data source, so the state stays at its
        // initial 0.
        AliPlayer player = open("", true);
        assertNull(player.getDataSource());
        assertEquals(0, player.getState());
        component.setUrl(HTTP);
        ShadowLooper.idleMainLooper();
        assertEquals(HTTP, player.getDataSource().getUri());
        // A non-artc URL leaves the config at its int default of 0, not the 1000 used for artc.
        assertEquals(0, player.getConfig().mMaxDelayTime);
    }

    @Test
    public void srcSetBeforeViewIsAppliedWhenViewIsInitialized() throws Exception {
        // The src is set before createView, so the component must hold it and apply it once the
        // host view is initialized.
        component.updateProperty("src", ARTC);
        component.createView();
        ShadowLooper.idleMainLooper();
        assertEquals(2, AliPlayerFactory.getLastPlayer().getState());
    }

    @Test
    public void autoplayStartsOnPrepared() throws Exception {
        AliPlayer player = open(ARTC, true);
        assertEquals(3, player.getState());
        assertEquals(Arrays.asList("debug", "stateChanged", "prepared", "stateChanged", "started"), names());
    }

    @Test
    public void withoutAutoplayThePageStartsStopsAndPrepares() throws Exception {
        AliPlayer player = open(HTTP, false);
        assertEquals(2, player.getState());
        component.start();
        ShadowLooper.idleMainLooper();
        component.stop();
        ShadowLooper.idleMainLooper();
        component.prepare();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("debug", "stateChanged", "prepared", "stateChanged", "started", "stateChanged",
                "stopped", "stateChanged", "prepared"), names());
        // Index 5 is the third event: 0 debug, 1 stateChanged, 2 prepared, 3 stateChanged, 4
        // started, 5 stateChanged. That event comes from stop(), so its state is 5.
        assertEquals(5, page.getEvents().get(5).getValue().get("state"));
    }

    @Test
    public void mutedPropAndSetMutedReachThePlayer() throws Exception {
        AliPlayer player = open(ARTC, false);
        set("muted", true);
        assertTrue(player.isMute());
        component.setMuted(false);
        assertFalse(player.isMute());
    }

    @Test
    public void volumeIsClampedToZeroToOne() throws Exception {
        AliPlayer player = open(ARTC, false);
        component.setVolume(1.5f);
        // 1.5 is clamped to 1, and below, -0.2 is clamped to 0.
        assertEquals(1f, player.getVolume(), 0f);
        component.setVolume(-0.2f);
        assertEquals(0f, player.getVolume(), 0f);
    }

    @Test
    public void enableDowngradeHandsFallbackSourceWithCurrentConfig() throws Exception {
        AliPlayer player = open(ARTC, false);
        component.enableDowngrade(HTTP);
        assertEquals(HTTP, player.getDowngradeSource().getUri());
        // The fallback config carries the artc config's 1000 delay, so it is taken from the
        // player's current settings.
        assertEquals(1000, player.getDowngradeConfig().mMaxDelayTime);
    }

    @Test
    public void releaseEndsThePlayerAndLaterCallsChangeNothing() throws Exception {
        AliPlayer player = open(ARTC, true);
        component.release();
        ShadowLooper.idleMainLooper();
        assertTrue(player.isReleased());
        // After release the player stops reporting, so this count must stay the same through the
        // calls below.
        int events = page.getEvents().size();
        set("src", HTTP);
        component.setVolume(0.5f);
        component.onActivityResume();
        // The src, volume and resume calls after release must not reach the player: the source
        // stays ARTC and the volume stays at its default of 1.
        assertEquals(ARTC, player.getDataSource().getUri());
        assertEquals(1f, player.getVolume(), 0f);
        assertEquals(events, page.getEvents().size());
    }

    @Test
    public void removingTheComponentFromThePageReleasesThePlayer() throws Exception {
        AliPlayer player = open(ARTC, true);
        component.destroy();
        ShadowLooper.idleMainLooper();
        assertTrue(player.isReleased());
    }

    @Test
    public void cmdRunsEachAction() throws Exception {
        AliPlayer player = open("", false);
        set("cmd", "{action:'setUrl',url:'" + ARTC + "'}");
        assertEquals(2, player.getState());
        set("cmd", "{action:'start'}");
        assertEquals(3, player.getState());
        set("cmd", "{action:'stop'}");
        assertEquals(5, player.getState());
        set("cmd", "{action:'prepare'}");
        assertEquals(2, player.getState());
        set("cmd", "{action:'setMuted',muted:true}");
        assertTrue(player.isMute());
        set("cmd", "{action:'setVolume',volume:2}");
        assertEquals(1f, player.getVolume(), 0f);
        set("cmd", "{action:'enableDowngrade',url:'" + HTTP + "'}");
        assertEquals(HTTP, player.getDowngradeSource().getUri());
        set("cmd", "{action:'release'}");
        assertTrue(player.isReleased());
    }

    @Test
    public void cmdWithoutUsableActionDoesNothingAndBadJsonIsReported() throws Exception {
        AliPlayer player = open("", false);
        // Empty input, an empty object, an unknown action, and setUrl or enableDowngrade without a
        // url all change nothing and fire no event.
        for (String cmd : new String[]{"", "{}", "{action:'seek'}", "{action:'setUrl'}", "{action:'enableDowngrade'}"}) {
            set("cmd", cmd);
        }
        assertNull(player.getDataSource());
        assertNull(player.getDowngradeSource());
        assertEquals(Arrays.asList("debug"), names());
        set("cmd", "play now");
        assertEquals("handle cmd failed", last("debug").get("msg"));
        assertEquals("play now", last("debug").get("cmd"));
    }

    @Test
    public void streamReportsReachThePageAsEvents() throws Exception {
        AliPlayer player = open("", false);
        // The listener is called directly here, so its event is recorded without idling.
        player.mOnInfoListener.onInfo(new InfoBean(InfoCode.DemuxerTraceID, "trace-1"));
        assertEquals("trace-1", last("info").get("traceId"));
        player.mOnInfoListener.onInfo(new InfoBean(InfoCode.CurrentPosition, "42"));
        assertEquals(InfoCode.CurrentPosition.getValue(), last("info").get("code"));
        assertEquals("42", last("info").get("extraMsg"));
        // A CurrentPosition info carries code and extraMsg but no traceId; only DemuxerTraceID
        // adds that key.
        assertFalse(last("info").containsKey("traceId"));
        player.mOnInfoListener.onInfo(new InfoBean(null, null));
        // An info with a null code is reported with code -1.
        assertEquals(-1, last("info").get("code"));
        player.mOnLoadingStatusListener.onLoadingBegin();
        player.mOnLoadingStatusListener.onLoadingProgress(40, 1.5f);
        player.mOnLoadingStatusListener.onLoadingEnd();
        assertEquals(40, last("loadingProgress").get("percent"));
        assertEquals(1.5f, last("loadingProgress").get("netSpeed"));
        // prepare with no source makes the player post a "no data source" error, which needs the
        // idle below to arrive.
        component.prepare();
        ShadowLooper.idleMainLooper();
        assertEquals("no data source", last("error").get("msg"));
        assertEquals(Arrays.asList("debug", "info", "info", "info", "loadingBegin", "loadingProgress", "loadingEnd",
                "error"), names());
    }

    @Test
    public void pauseStopsAndResumeRestartsWithAutoplay() throws Exception {
        AliPlayer player = open(ARTC, true);
        component.onActivityPause();
        ShadowLooper.idleMainLooper();
        assertEquals(5, player.getState());
        component.onActivityResume();
        ShadowLooper.idleMainLooper();
        assertEquals(3, player.getState());
    }

    @Test
    public void resumeWithoutAutoplayPreparesOnlyAndDestroyReleasesAtOnce() throws Exception {
        // Pause and resume run with no idle between them. Pause stops the player (5), and resume
        // without autoplay only prepares it again (2).
        AliPlayer player = open(ARTC, false);
        component.onActivityPause();
        component.onActivityResume();
        ShadowLooper.idleMainLooper();
        assertEquals(2, player.getState());
        // Nothing is idled here: the player must already be released when onActivityDestroy
        // returns, unlike release() and destroy(), which the earlier tests idle first.
        component.onActivityDestroy();
        assertTrue(player.isReleased());
    }
}
