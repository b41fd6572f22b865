// Stand-in for the voice SDK (OneVoiceSDK), with its device and its cloud: a call that starts work
// answers an error code at once, and its result comes later as an event to the listener handed to
// setPlatform, posted to the main looper. The microphone hears the bytes given to
// setMicrophoneInput; speech recognition reads audio bytes as UTF-8 text; the cloud is a folder
// under the app's files dir. postEvent delivers an event as the SDK does, for the room's own events.
package com.wpsdk.voicesdk;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.gme.TMG.ITMGContext.ITMG_MAIN_EVENT_TYPE;
import com.tortatix.activity.audio.ITMGCallback;
import com.wpsdk.voicesdk.impl.gme.GMERoomInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class OneVoiceSDK {
    private static final OneVoiceSDK INSTANCE = new OneVoiceSDK();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    private Context context;
    private ITMGCallback listener;
    private String appId = "";
    private String openId = "";
    private byte[] key;
    private byte[] microphoneInput = new byte[0];
    private boolean micEnabled;
    private boolean speakerEnabled;
    private boolean paused;
    private boolean inRoom;
    private String recordingPath;
    private boolean recognizing;

    public static OneVoiceSDK getInstance() {
        return INSTANCE;
    }

    /** What the stand-in microphone hears from now on. */
    public void setMicrophoneInput(byte[] audio) {
        microphoneInput = audio == null ? new byte[0] : audio;
    }

    public WMRTCErrorCode setPlatform(Context context, PlatformType type, String appId, String business, String openId, String appInfo, ITMGCallback listener) {
        if (type == PlatformType.WMRTCUnKnown || TextUtils.isEmpty(openId) || context == null) {
            return WMRTCErrorCode.InvalidParam;
        }
        this.context = context;
        this.appId = appId;
        this.openId = openId;
        this.listener = listener;
        return WMRTCErrorCode.Success;
    }

    public WMRTCErrorCode applyTranslationKeyPlatform(PlatformType type, byte[] key) {
        if (listener == null) {
            return WMRTCErrorCode.NotInitialized;
        }
        if (key == null || key.length == 0) {
            return WMRTCErrorCode.InvalidParam;
        }
        this.key = key;
        return WMRTCErrorCode.Success;
    }

    public WMRTCErrorCode applyMessageKeyPlatform(PlatformType type, GMERoomInfo roomInfo, byte[] key) {
        return applyTranslationKeyPlatform(type, key);
    }

    public void unsetPlatform(PlatformType type) {
        listener = null;
        key = null;
        micEnabled = false;
        speakerEnabled = false;
        paused = false;
        inRoom = false;
        recordingPath = null;
    }

    public void pause(PlatformType type) {
        paused = true;
    }

    public void resume(PlatformType type) {
        paused = false;
    }

    public boolean setupEnableMic(PlatformType type, boolean enable) {
        if (listener == null) {
            return false;
        }
        micEnabled = enable;
        return true;
    }

    public boolean getEnableMicWithPlatform(PlatformType type) {
        return listener != null && micEnabled;
    }

    public boolean setupEnableSpeaker(PlatformType type, boolean enable) {
        if (listener == null) {
            return false;
        }
        speakerEnabled = enable;
        return true;
    }

    public int getEnableSpeakerWithPlatform(PlatformType type) {
        return listener != null && speakerEnabled ? 1 : 0;
    }

    public WMRTCErrorCode startRecording(PlatformType type, String filePath) {
        if (listener == null || key == null) {
            return WMRTCErrorCode.NotInitialized;
        }
        if (paused || recordingPath != null) {
            return WMRTCErrorCode.InvalidState;
        }
        try {
            Files.write(new File(filePath).toPath(), microphoneInput);
        } catch (IOException e) {
            return WMRTCErrorCode.FileError;
        }
        recordingPath = filePath;
        recognizing = false;
        return WMRTCErrorCode.Success;
    }

    public WMRTCErrorCode startRecordingWithStreamingRecognition(PlatformType type, String filePath, LanguageType speechLanguage, LanguageType translateLanguage) {
        WMRTCErrorCode error = startRecording(type, filePath);
        recognizing = error == WMRTCErrorCode.Success;
        return error;
    }

    public WMRTCErrorCode stopRecordingPlatform(PlatformType type) {
        if (recordingPath == null) {
            return WMRTCErrorCode.InvalidState;
        }
        String path = recordingPath;
        recordingPath = null;
        if (recognizing) {
            Intent progress = event(0, "file_path", path);
            progress.putExtra("text", new String(readBytes(path), StandardCharsets.UTF_8));
            postEvent(ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_PTT_STREAMINGRECOGNITION_IS_RUNNING, progress);
            postEvent(ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_PTT_STREAMINGRECOGNITION_COMPLETE, event(0, "file_path", path));
        } else {
            postEvent(ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_PTT_RECORD_COMPLETE, event(0, "file_path", path));
        }
        return WMRTCErrorCode.Success;
    }

    public WMRTCErrorCode cancelRecording(PlatformType type) {
        if (recordingPath == null) {
            return WMRTCErrorCode.InvalidState;
        }
        new File(recordingPath).delete();
        recordingPath = null;
        return WMRTCErrorCode.Success;
    }

    public WMRTCErrorCode playRecordedFilePlatform(PlatformType type, String filePath) {
        if (listener == null) {
            return WMRTCErrorCode.NotInitialized;
        }
        if (paused) {
            return WMRTCErrorCode.InvalidState;
        }
        if (!new File(filePath).isFile()) {
            return WMRTCErrorCode.FileError;
        }
        // This stub plays no sound and ignores the speaker setting, so completion is posted at
        // once; a voice SDK plays the file aloud before reporting that playback is complete.
        postEvent(ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_PTT_PLAY_COMPLETE, event(0, "file_path", filePath));
        return WMRTCErrorCode.Success;
    }

    /**
     * The timeout is ignored in this stub: the copy is made in full before the call returns, and
     * the upload is never cut short.
     */
    public WMRTCErrorCode uploadRecordedFilePlatform(PlatformType type, String filePath, int timeout) {
        if (listener == null) {
            return WMRTCErrorCode.NotInitialized;
        }
        File cloud = new File(context.getFilesDir(), "cloud");
        File copy = new File(cloud, UUID.randomUUID().toString());
        try {
            cloud.mkdirs();
            Files.copy(new File(filePath).toPath(), copy.toPath());
        } catch (IOException e) {
            return WMRTCErrorCode.FileError;
        }
        Intent data = event(0, "file_path", filePath);
        data.putExtra("file_id", copy.toURI().toString());
        postEvent(ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_PTT_UPLOAD_COMPLETE, data);
        return WMRTCErrorCode.Success;
    }

    public WMRTCErrorCode downloadRecordedFilePlatform(PlatformType type, String url, String filePath, int timeout) {
        if (listener == null) {
            return WMRTCErrorCode.NotInitialized;
        }
        worker.execute(() -> {
            int result = 0;
            try (InputStream in = new URL(url).openStream()) {
                File file = new File(filePath);
                file.getParentFile().mkdirs();
                Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                result = WMRTCErrorCode.FileError.getErrorType();
            }
            Intent data = event(result, "file_path", filePath);
            data.putExtra("file_id", url);
            postEvent(ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_PTT_DOWNLOAD_COMPLETE, data);
        });
        return WMRTCErrorCode.Success;
    }

    public WMRTCErrorCode speechToTextPlatform(PlatformType type, String url, LanguageType speechLanguage, LanguageType translateLanguage, int timeout) {
        if (listener == null || key == null) {
            return WMRTCErrorCode.NotInitialized;
        }
        worker.execute(() -> {
            Intent data;
            try (InputStream in = new URL(url).openStream()) {
                data = event(0, "file_id", url);
                data.putExtra("text", new String(in.readAllBytes(), StandardCharsets.UTF_8));
            } catch (IOException e) {
                data = event(WMRTCErrorCode.FileError.getErrorType(), "file_id", url);
            }
            postEvent(ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_PTT_SPEECH2TEXT_COMPLETE, data);
        });
        return WMRTCErrorCode.Success;
    }

    /** Joins when the key was made by the voice server for this app, user and room, and has not expired. */
    public WMRTCErrorCode joinRoomPlatform(PlatformType type, GMERoomInfo roomInfo, String extra, byte[] key) {
        String[] parts = key == null ? new String[0] : new String(key, StandardCharsets.UTF_8).split("\\|", -1);
        boolean valid = listener != null && parts.length == 4 && !TextUtils.isEmpty(roomInfo.getRoomId())
                && parts[0].equals(appId) && parts[1].equals(openId) && parts[2].equals(roomInfo.getRoomId())
                && Long.parseLong(parts[3]) > System.currentTimeMillis();
        inRoom = valid;
        Intent data = event(valid ? 0 : WMRTCErrorCode.InvalidParam.getErrorType(), "error_info", valid ? null : "room key refused for room " + roomInfo.getRoomId());
        postEvent(ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_ENTER_ROOM, data);
        return valid ? WMRTCErrorCode.Success : WMRTCErrorCode.InvalidParam;
    }

    public WMRTCErrorCode leaveRoomPlatform(PlatformType type, String extra) {
        WMRTCErrorCode error = inRoom ? WMRTCErrorCode.Success : WMRTCErrorCode.InvalidState;
        postEvent(ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_EXIT_ROOM, event(error.getErrorType(), "error_info", inRoom ? null : "not in a room"));
        inRoom = false;
        return error;
    }

    /** Posts an event to the main looper for the listener handed to setPlatform, never inside the call. */
    public void postEvent(ITMG_MAIN_EVENT_TYPE type, Intent data) {
        mainHandler.post(() -> {
            if (listener != null) {
                listener.OnEvent(type, data);
            }
        });
    }

    private Intent event(int result, String name, String value) {
        return new Intent().putExtra("result", result).putExtra(name, value);
    }

    private byte[] readBytes(String path) {
        try {
            return Files.readAllBytes(new File(path).toPath());
        } catch (IOException e) {
            return new byte[0];
        }
    }
}
