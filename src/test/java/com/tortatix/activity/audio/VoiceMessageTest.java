/*
 * Exercises voice messages end to end: recording with and without recognition, recognition of
 * uploaded audio with audit labels, playback, upload and its report to the server, download by
 * uuid or by URL with its cache, microphone and loudspeaker switches, pause and resume, and
 * unsetting the platform. Microphone input is fed from SPEECH, so recorded files and recognized
 * text can be compared with it byte for byte. The record and upload helpers run the normal path
 * and hand back the path or file id for the next step.
 */
package com.tortatix.activity.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.gme.TMG.ITMGContext.ITMG_MAIN_EVENT_TYPE;
import com.wpsdk.voicesdk.OneVoiceSDK;
import com.wpsdk.voicesdk.PlatformType;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

public class VoiceMessageTest extends VoiceTestBase {
    /**
     * The UTF-8 bytes of a text that also comes back as the recognized text in these tests.
     */
    private static final byte[] SPEECH = "你好 hello".getBytes(StandardCharsets.UTF_8);

    /** Records what the microphone hears into a new file, and answers its path. */
    private String record(boolean withRecognize) {
        OneVoiceSDK.getInstance().setMicrophoneInput(SPEECH);
        Calls calls = new Calls();
        voice.startRecording(activity, withRecognize, calls);
        // Stopping right after starting, with false, must end in "complete 0"; the returned path
        // comes from that completion.
        voice.stopRecording(false);
        calls.await(1);
        assertEquals("complete 0", calls.events.get(calls.events.size() - 1));
        return calls.path;
    }

    private String upload(String uuid, String path) {
        Calls calls = new Calls();
        voice.uploadAudioFile(uuid, path, calls);
        calls.await(1);
        // Expects exactly one success event, whose value is the file id that the next step
        // downloads or recognizes.
        assertEquals(List.of("success " + uuid), calls.events);
        return calls.path;
    }

    @Test
    public void recording() throws Exception {
        setUpPlatform();
        String path = record(false);
        assertArrayEquals(SPEECH, Files.readAllBytes(new File(path).toPath()));

        Calls first = new Calls();
        Calls second = new Calls();
        // Starts twice without stopping: the second fails with -501 while the first is still
        // active, then stopRecording(true) ends the first with -502 rather than a completion.
        voice.startRecording(activity, false, first);
        voice.startRecording(activity, false, second);
        voice.stopRecording(true);
        idle();
        assertEquals(List.of("fail -501"), second.events);
        assertEquals(List.of("fail -502"), first.events);
        // A new recording still works afterwards, so the failed attempts left no recording active.
        record(false);

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        Calls denied = new Calls();
        // With the permission revoked, recording fails with -504.
        voice.startRecording(activity, false, denied);
        idle();
        assertEquals(List.of("fail -504"), denied.events);
    }

    @Test
    public void recordingWithRecognition() {
        setUpPlatform();
        OneVoiceSDK.getInstance().setMicrophoneInput(SPEECH);
        Calls calls = new Calls();
        voice.startRecording(activity, true, calls);
        voice.stopRecording(false);
        // Waits for two events: the recognized text arrives as progress before the completion.
        calls.await(2);
        assertEquals(List.of("progress 你好 hello", "complete 0"), calls.events);
    }

    @Test
    public void recognizeAudioUrl() {
        setUpPlatform();
        String url = upload("u1", record(false));
        Calls calls = new Calls();
        // The url recognized here is the file id returned by upload; success carries the url, and
        // path holds the text.
        voice.recognizeAudioUrl(url, calls);
        calls.await(1);
        assertEquals(List.of("success " + url), calls.events);
        assertEquals("你好 hello", calls.path);

        Calls empty = new Calls();
        // An empty url fails with -501.
        voice.recognizeAudioUrl("", empty);
        idle();
        assertEquals(List.of("fail -501"), empty.events);
    }

    @Test
    public void recognitionAuditLabel() {
        setUpPlatform();
        Calls normal = new Calls();
        Calls blocked = new Calls();
        voice.recognizeAudioUrl("file:/a.ptt", normal);
        voice.recognizeAudioUrl("file:/b.ptt", blocked);
        // The audited results come before the stand-in's own answers, which then find no callback.
        OneVoiceSDK.getInstance().postEvent(ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_PTT_SPEECH2TEXT_COMPLETE, audited("file:/a.ptt", "normal"));
        OneVoiceSDK.getInstance().postEvent(ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_PTT_SPEECH2TEXT_COMPLETE, audited("file:/b.ptt", "porn"));
        idle();
        assertEquals(List.of("success file:/a.ptt"), normal.events);
        assertEquals(List.of("fail -510"), blocked.events);
    }

    private static Intent audited(String url, String label) {
        // For example, label porn gives audit_result {"Label":"porn"}, together with result 0 and
        // text hi.
        return new Intent().putExtra("result", 0).putExtra("file_id", url).putExtra("text", "hi")
                .putExtra("audit_result", "{\"Label\":\"" + label + "\"}");
    }

    @Test
    public void playAudioFile() {
        setUpPlatform();
        String path = record(false);
        Calls calls = new Calls();
        voice.playAudioFile(path, calls);
        calls.await(1);
        assertEquals(List.of("played " + path), calls.events);

        Calls empty = new Calls();
        // An empty path fails with -501; a path to a file that does not exist fails with -502.
        voice.playAudioFile("", empty);
        Calls missing = new Calls();
        voice.playAudioFile(path + ".gone", missing);
        idle();
        assertEquals(List.of("fail -501"), empty.events);
        assertEquals(List.of("fail -502"), missing.events);
    }

    @Test
    public void uploadAudioFile() {
        setUpPlatform();
        String fileId = upload("u1", record(false));
        // The report to the server runs on another thread, so await polls until the server holds
        // the same file id for u1.
        await(() -> fileId.equals(server.getUploadedFileId("u1")));

        Calls empty = new Calls();
        voice.uploadAudioFile("u2", "", empty);
        idle();
        assertEquals(List.of("fail -501"), empty.events);

        // A result of 0 that brings no file id comes before the stand-in's own answer.
        String path = record(false);
        Calls noFileId = new Calls();
        voice.uploadAudioFile("u3", path, noFileId);
        // Fails with -502 even though result is 0, because file_id is absent.
        OneVoiceSDK.getInstance().postEvent(ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_PTT_UPLOAD_COMPLETE,
                new Intent().putExtra("result", 0).putExtra("file_path", path));
        idle();
        assertEquals(List.of("fail -502"), noFileId.events);
    }

    @Test
    public void downloadAudioFileByUuid() throws Exception {
        setUpPlatform();
        String fileId = upload("u1", record(false));
        // Downloading by uuid needs the server to know u1, so the test waits for the report first.
        await(() -> server.getUploadedFileId("u1") != null);
        Calls calls = new Calls();
        voice.downloadAudioFile("u1", calls);
        calls.await(1);
        assertEquals(List.of("success u1"), calls.events);
        assertArrayEquals(SPEECH, Files.readAllBytes(new File(calls.path).toPath()));

        // Answered from the download cache: the cloud copy is gone.
        assertTrue(new File(new java.net.URI(fileId)).delete());
        Calls cached = new Calls();
        voice.downloadAudioFile("u1", cached);
        cached.await(1);
        assertEquals(List.of("success u1"), cached.events);
        assertEquals(calls.path, cached.path);

        Calls unknown = new Calls();
        voice.downloadAudioFile("nobody", unknown);
        unknown.await(1);
        // A uuid that the server never received a report for fails with -503.
        assertEquals(List.of("fail -503"), unknown.events);
    }

    @Test
    public void downloadAudioFileByUrl() throws Exception {
        setUpPlatform();
        File source = new File(RuntimeEnvironment.getApplication().getFilesDir(), "source.ptt");
        Files.write(source.toPath(), SPEECH);
        String path = new File(RuntimeEnvironment.getApplication().getFilesDir(), "copy.ptt").getPath();
        Calls calls = new Calls();
        // This form takes the URL and the save path directly; both calls are issued before
        // waiting, and the empty URL fails with -501.
        voice.downloadAudioFile("u1", source.toURI().toString(), path, calls);
        Calls empty = new Calls();
        voice.downloadAudioFile("u2", "", path, empty);
        calls.await(1);
        assertEquals(List.of("success u1"), calls.events);
        assertEquals(path, calls.path);
        assertArrayEquals(SPEECH, Files.readAllBytes(new File(path).toPath()));
        assertEquals(List.of("fail -501"), empty.events);
    }

    @Test
    public void micEnable() {
        setUpPlatform();
        Calls on = new Calls();
        voice.setMicEnable(activity, true, on);
        idle();
        assertEquals(List.of("success"), on.events);
        assertTrue(voice.getMicEnable());

        Calls off = new Calls();
        voice.setMicEnable(activity, false, off);
        idle();
        assertEquals(List.of("success"), off.events);
        assertFalse(voice.getMicEnable());

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        Calls denied = new Calls();
        voice.setMicEnable(activity, true, denied);
        idle();
        // A denied request fails with -504 and leaves the microphone off.
        assertEquals(List.of("fail -504"), denied.events);
        assertFalse(voice.getMicEnable());

        // The SDK refuses to switch the mic off: the caller still gets an answer.
        OneVoiceSDK.getInstance().unsetPlatform(PlatformType.WMRTCGME);
        Calls refused = new Calls();
        voice.setMicEnable(activity, false, refused);
        idle();
        // The refusal is reported as -502.
        assertEquals(List.of("fail -502"), refused.events);
    }

    @Test
    public void loudspeakerEnable() {
        // Off before setup, and after each call it follows the new setting once the looper is
        // idled.
        assertFalse(voice.getLoudspeakerEnable());
        setUpPlatform();
        voice.setLoudspeakerEnable(true);
        idle();
        assertTrue(voice.getLoudspeakerEnable());
        voice.setLoudspeakerEnable(false);
        idle();
        assertFalse(voice.getLoudspeakerEnable());
    }

    @Test
    public void pauseAndResume() {
        setUpPlatform();
        String path = record(false);
        voice.pause();
        Calls recording = new Calls();
        voice.startRecording(activity, false, recording);
        Calls playing = new Calls();
        voice.playAudioFile(path, playing);
        idle();
        // While paused, both recording and playback fail with -502; after resume, a recording
        // completes again.
        assertEquals(List.of("fail -502"), recording.events);
        assertEquals(List.of("fail -502"), playing.events);

        voice.resume();
        record(false);
    }

    @Test
    public void unsetPlatform() {
        setUpPlatform();
        // A null callback is accepted here.
        voice.setMicEnable(activity, true, null);
        idle();
        voice.unsetPlatform();
        idle();
        assertFalse(voice.getMicEnable());

        Calls calls = new Calls();
        voice.setMicEnable(activity, true, calls);
        // After unsetPlatform, enabling the mic succeeds without calling setPlatformInit again.
        calls.await(1);
        assertEquals(List.of("success"), calls.events);
        assertTrue(voice.getMicEnable());
    }
}
