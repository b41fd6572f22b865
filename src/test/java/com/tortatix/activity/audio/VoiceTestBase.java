/*
 * Shared JUnit fixture run under Robolectric. Before each test it starts a voice server whose
 * config lives one hour, points AppManager at that server, builds an Activity and grants record
 * audio. After each test it unsets the platform, drains the main looper and stops the server.
 * Subclasses call setUpPlatform first, then idle or await to let callbacks arrive, and check them
 * through Calls, which turns every callback into a short text line.
 */
package com.tortatix.activity.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;

import com.tortatix.activity.manager.AppManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import voiceserver.VoiceServer;

/** Starts the stand-in voice server, the library and an activity with the record-audio permission. */
@RunWith(RobolectricTestRunner.class)
public abstract class VoiceTestBase {
    /**
     * 60 × 60 × 1000 ms, one hour.
     */
    static final long HOUR_MS = 3_600_000;

    final AudioOperationManager voice = AudioOperationManager.getInstance();
    VoiceServer server;
    Activity activity;

    @Before
    public void startLibrary() throws Exception {
        startServer(HOUR_MS);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void stopLibrary() {
        // Idling before stopping the server lets the work posted by unsetPlatform finish first.
        voice.unsetPlatform();
        idle();
        server.stop();
    }

    void startServer(long lifetimeMs) throws Exception {
        server = new VoiceServer("1400012345", lifetimeMs);
        // Re-initializes AppManager so that its URL names the server just started; tests that
        // restart the server call this method again.
        AppManager.getInstance().init(RuntimeEnvironment.getApplication(), server.getUrl());
    }

    void setUpPlatform() {
        Calls calls = new Calls();
        voice.setPlatformInit("role1", "user1", "server1", 1, 0, calls);
        calls.await(1);
        assertEquals(List.of("success"), calls.events);
    }

    static void idle() {
        // Robolectric keeps main-looper tasks queued until the looper is idled, so handler posts
        // and the callbacks they carry run only here.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the work on other threads has come back, or fails after 10 s. */
    static void await(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (true) {
            // Idles on each round, because replies from HttpRequest threads reach callbacks only
            // once the main looper runs them; the loop polls every 5 ms.
            idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Records every callback as a short line: the name, then the numbers and texts it got. */
    static class Calls implements IAudioRoomInitCallback, IAudioMicCallback, IAudioRecordCallback, IAudioPlayCallback,
            IAudioUploadCallback, IAudioRecognizeCallback, IAudioDownloadCallback, IAudioRoomCallback, IAudioRoomExitCallback {
        final List<String> events = new ArrayList<>();
        /**
         * Holds the second argument of the last onSuccess(String, String), or the file path of the
         * last onComplete(int, String).
         */
        String path;

        void await(int count) {
            VoiceTestBase.await(() -> events.size() >= count);
        }

        @Override
        public void onSuccess() {
            events.add("success");
        }

        /**
         * One method serves upload, recognition and download alike, since all three interfaces
         * share this signature; the id goes into the event and the value into path.
         */
        @Override
        public void onSuccess(String id, String value) {
            events.add("success " + id);
            path = value;
        }

        @Override
        public void onFail(int code, String msg) {
            // Only the code is recorded, so tests compare codes and never messages.
            events.add("fail " + code);
        }

        @Override
        public void onComplete(int code, String filePath) {
            events.add("complete " + code);
            path = filePath;
        }

        @Override
        public void onProgress(String filePath, String text) {
            events.add("progress " + text);
        }

        @Override
        public void onComplete(String filePath) {
            events.add("played " + filePath);
        }

        @Override
        public void onEnterRoom() {
            events.add("enter");
        }

        @Override
        public void onDisconnectRoom(int code, String msg) {
            events.add("disconnect " + code);
        }

        @Override
        public void onRoomMemberChange(int eventId, String userId) {
            events.add("member " + eventId + " " + userId);
        }

        @Override
        public void onMemberCountChange(int allUser, int accUser, int proxyUser) {
            events.add("count " + allUser + " " + accUser + " " + proxyUser);
        }

        @Override
        public void onAudioStreamsChange(int audioStreams) {
            events.add("streams " + audioStreams);
        }

        @Override
        public void onExitRoom() {
            events.add("exit");
        }
    }
}
