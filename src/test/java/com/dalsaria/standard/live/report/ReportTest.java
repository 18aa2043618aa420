package com.dalsaria.standard.live.report;

import static com.dalsaria.standard.live.ServiceTestSupport.await;
import static com.dalsaria.standard.live.ServiceTestSupport.closePlayer;
import static com.dalsaria.standard.live.ServiceTestSupport.prepare;
import static com.dalsaria.standard.live.ServiceTestSupport.startPlayer;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dalsaria.standard.live.R;
import com.dalsaria.standard.live.activity.fullplay.FullPlayVideoActivity;
import com.dalsaria.standard.live.event.feedback.FeedBackEvent;
import com.dalsaria.standard.live.event.play.PlayVideoSettingEvent;
import com.dalsaria.standard.live.support.rxbus.RxBus2;
import com.dalsaria.standard.live.util.ChannelSettingEnum;
import com.dalsaria.standard.live.util.collectlogcat.LogcatHelper;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import stubs.server.ApiHosts;
import stubs.server.ReportHosts;
import stubs.server.StandInServer;

/**
 * Reports from the player: boot, watch and collect reports reach the collector; device and problem
 * feedback reach the API host at most once in five minutes; the log goes to the log bucket and its
 * path to the API host.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {

    @BeforeClass
    public static void startServers() throws Exception {
        StandInServer.start();
    }

    @After
    public void tearDown() {
        // Clears any RxJava scheduler hooks a test installed before the player is closed, so they
        // cannot reach the next test.
        RxJavaPlugins.reset();
        closePlayer();
    }

    /**
     * True as soon as one recorded report has this topic and a non-empty message; a report with
     * the topic but an empty message does not count.
     */
    private static boolean reported(String topic) {
        synchronized (ReportHosts.REPORTS) {
            for (Map<String, String> report : ReportHosts.REPORTS) {
                if (topic.equals(report.get("topic")) && !report.get("message").isEmpty()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Collects every post to /user/feedback that carries the field. A null value matches any
     * value, so feedback("errLogPath", null) returns each feedback post that has a log path,
     * whatever the path is.
     */
    private static List<Map<String, String>> feedback(String field, String value) {
        List<Map<String, String>> found = new ArrayList<>();
        synchronized (ApiHosts.POSTED) {
            for (Map<String, String> posted : ApiHosts.POSTED) {
                if ("/user/feedback".equals(posted.get("path")) && posted.get(field) != null
                        && (value == null || value.equals(posted.get(field)))) {
                    found.add(posted);
                }
            }
        }
        return found;
    }

    @Test
    public void bootReportIsSentWhenThePlayerOpens() throws Exception {
        // No token is passed, and the boot report is expected without one.
        prepare(null);
        startPlayer();
        assertTrue(await(() -> reported("live_init")));
    }

    /**
     * Posts one FeedBackEvent on the default EventBus. Each test calls this only after
     * startPlayer, once the player that sends the feedback is open.
     */
    private static void feedBack(String message, String content) {
        FeedBackEvent event = new FeedBackEvent();
        event.setMessage(message);
        event.setContent(content);
        EventBus.getDefault().post(event);
    }

    @Test
    public void feedbackIsSentOnceInFiveMinutes() throws Exception {
        prepare(null);
        FullPlayVideoActivity player = startPlayer();
        feedBack("device", "02:FC:00:00:00:01");
        // The first device feedback must reach the API host exactly once before the repeat is
        // posted, so the count below measures only the repeat.
        assertTrue(await(() -> feedback("content", "02:FC:00:00:00:01").size() == 1));
        feedBack("device", "02:FC:00:00:00:01");
        // The repeat within five minutes is answered by the device_have_upload_success toast
        // instead of a second post.
        assertTrue(await(() -> ShadowToast.showedToast(player.getString(R.string.device_have_upload_success))));

        feedBack("problem", "画面卡顿");
        assertTrue(await(() -> feedback("content", "画面卡顿").size() == 1));
        // the thanks for the first answer may come before or after the repeat's toast: look among all toasts
        feedBack("problem", "画面卡顿");
        assertTrue(await(() -> ShadowToast.showedToast(player.getString(R.string.problem_has_been_feedback))));
        // Both counts are still one, so neither repeat was sent to the API host.
        assertEquals(1, feedback("content", "02:FC:00:00:00:01").size());
        assertEquals(1, feedback("content", "画面卡顿").size());
    }

    @Test
    public void logGoesToTheBucketAndItsPathToTheApiHost() throws Exception {
        prepare(null);
        FullPlayVideoActivity player = startPlayer();
        // what logcat copied meanwhile (this machine has no logcat)
        byte[] log = "I/live: playing\n".getBytes(StandardCharsets.UTF_8);
        // await returns the log file once LogcatHelper has made it; known bytes are written into
        // it so the upload can be compared byte for byte.
        Files.write(await(() -> LogcatHelper.getInstance().getFile()).toPath(), log);

        // A crash_log feedback with no content starts the log upload.
        feedBack("crash_log", null);
        // The lambda yields null until a feedback post with an errLogPath exists, so await returns
        // the list of those posts, or null on timeout.
        List<Map<String, String>> sent = await(() -> feedback("errLogPath", null).isEmpty() ? null : feedback("errLogPath", null));
        assertNotNull(sent);
        // The bucket keys objects as "oslogs/" plus the path the player reported, so equal bytes
        // prove that the upload and the reported path refer to the same file.
        assertArrayEquals(log, ReportHosts.OBJECTS.get("oslogs/" + sent.get(0).get("errLogPath")));
    }
}
