package com.tortatix.activity.audio;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;

import com.gme.TMG.ITMGContext.ITMG_MAIN_EVENT_TYPE;
import com.tortatix.activity.bean.BaseHttpResponse;
import com.tortatix.activity.bean.open.DownloadResult;
import com.tortatix.activity.bean.open.GMEAudioConfig;
import com.tortatix.activity.cache.AudioCacheManager;
import com.tortatix.activity.cos.CosApi;
import com.tortatix.activity.manager.AppInfoManager;
import com.tortatix.activity.manager.AppManager;
import com.tortatix.activity.manager.PermissionManager;
import com.tortatix.activity.net.HttpCallback;
import com.tortatix.activity.utils.JsonUtils;
import com.tortatix.activity.utils.Logger;
import com.google.gson.reflect.TypeToken;
import com.wpsdk.permission.newapi.PermissionUtil;
import com.wpsdk.voicesdk.LanguageType;
import com.wpsdk.voicesdk.OneVoiceSDK;
import com.wpsdk.voicesdk.PlatformType;
import com.wpsdk.voicesdk.WMRTCErrorCode;
import com.wpsdk.voicesdk.impl.gme.GMERoomInfo;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Credentials, ids and parked callbacks are held per instance, and SDK events reach the instance
 * whose dispatcherBase was passed to setPlatform in init; getInstance returns the shared instance
 * that all callers are expected to use.
 */
public class AudioOperationManager {
    private static final String TAG = "wp_log_console";
    /**
     * Passed as the folder argument to CosApi.reportUploadedFile after a successful upload,
     * together with the caller's uuid, the SDK file id and the stored server, role and user ids.
     */
    private static final String VOICE_BUSINESS_FOLDER = "voice";
    /**
     * Extension for new recordings: startRecording names each file after the current millisecond
     * timestamp, so 1234567890123 becomes "1234567890123.ptt" under the path AudioCacheManager
     * creates.
     */
    private static final String PTT_SUFFIX = ".ptt";

    /**
     * Intent extra keys read in dispatcherBase; file_path identifies the local file in record,
     * play, upload and download events and is also the key of the upload and download callback
     * maps.
     */
    private final String FILE_PATH = "file_path";
    /**
     * file_id is the SDK's identifier for a clip: it is the upload result handed to the callback,
     * the key for recognition callbacks, and the id stored with a finished download in
     * AudioCacheManager.
     */
    private final String FILE_ID = "file_id";
    /**
     * Optional JSON attached to download and speech-to-text completions; when present, its Label
     * field must equal NORMAL, otherwise the operation is failed with -510.
     */
    private final String AUDIT_RESULT = "audit_result";
    private final String NORMAL = "normal";
    private final String LABEL = "Label";
    private final String TEXT = "text";
    /**
     * Integer result code carried by every event; dispatcherBase treats only 0 as success and
     * reads -2 when the extra is absent.
     */
    private final String RESULT = "result";
    /**
     * Free-text message from the SDK; it is only appended to room failure messages and logged.
     */
    private final String ERROR_INFO = "error_info";


    // GME 是否初始化成功
    private volatile boolean mIsInit = false;
    // 接入的平台
    private PlatformType mPlatformType = PlatformType.WMRTCDefault;
    // 录音回调，我们这边只有一个录音，所以回调只传一个录音
    private IAudioRecordCallback mRecordingCallback = null;
    // 房间状态的回调，也只传一个房间
    private IAudioRoomCallback mRoomStatusCallback = null;
    // 播放音频的回调
    private IAudioPlayCallback mPlayCallback = null;
    // 退出语音房间的回调
    private IAudioRoomExitCallback mAudioRoomExitCallback = null;
    // 上传语音的回调，key 为 filePath，Pair<uuid, callback>
    private HashMap<String, Pair<String, IAudioUploadCallback>> mUploadCallback = new HashMap<>();
    // 识别语音的回调，key 为语音 url
    private HashMap<String, IAudioRecognizeCallback> mRecognizeCallback = new HashMap<>();
    // 下载音频的回调
    private HashMap<String, Pair<String, IAudioDownloadCallback>> mDownloadCallback = new HashMap<>();

    // 角色id
    private String mRoleId = "";
    // 操作人id
    private String mUserId = "";
    // 服务器id
    private String mServerId = "";
    // 房间号
    private String mRoomId = "";
    // sdk 类型，请求配置时传给服务端
    private int sdkType = 0;

    // 平台类型，对应的是 PlatformType
    private int type = 0;

    // 授权信息过期时间戳（本地毫秒）
    private long expireTime = 0;
    /**
     * openId and secretId come from the last complete config response and are passed to
     * setPlatform in init; authBuffer is kept as base64 text and decoded to bytes at every SDK
     * call that applies a key. All three are replaced together, and only when a response carries
     * all three non-empty.
     */
    private String openId = "";
    private String secretId = "";
    // base64
    private String authBuffer = "";


    // 转换成 GME 的 PlatformType
    private PlatformType getPlatformType(int type) {
        // Maps the numeric type stored by setPlatformInit to the SDK enum. 0 and every value
        // without its own case, for example 9 or -2, share the default branch and yield
        // WMRTCDefault; -1 gives WMRTCUnKnown, and 1 to 8 each map to one named platform.
        switch (type) {
            case 0:
            default:
                return PlatformType.WMRTCDefault;
            case -1:
                return PlatformType.WMRTCUnKnown;
            case 1:
                return PlatformType.WMRTCGME;
            case 2:
                return PlatformType.WMRTCTRTC;
            case 3:
                return PlatformType.WMRTCAgora;
            case 4:
                return PlatformType.WMRTCAli;
            case 5:
                return PlatformType.WMRTCNE;
            case 6:
                return PlatformType.WMRTCYoumi;
            case 7:
                return PlatformType.WMRTCGVoice;
            case 8:
                return PlatformType.WMRTCIFlyMSC;
        }
    }

    /**
     * Lazy holder: the JVM initialises Holder, and so builds INSTANCE, only once, on the first
     * getInstance call, with no explicit locking even if several threads call getInstance
     * together.
     */
    private static class Holder {
        private static final AudioOperationManager INSTANCE = new AudioOperationManager();
    }

    public static AudioOperationManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Internal result of checkGMEConfig. When a callback is given, each path through
     * checkGMEConfig that finishes calls exactly one of these two methods.
     */
    private interface IGMEInitCallback {
        void onSuccess();

        void onFail(int code, String msg);
    }

    /**
     * Makes credentials usable before an SDK operation. Cached credentials are reused when
     * present, unexpired and no refresh is requested. Otherwise a config request for the current
     * role, server, user, room and sdkType is sent, and its result replaces the credentials. On
     * the first success it triggers init; on later ones it reapplies the translation key. Failures
     * use -500 for missing ids before init, -503 for network or response problems, or the code
     * that init reports.
     */
    private void checkGMEConfig(boolean request, IGMEInitCallback callback) {
        Logger.d(TAG, "checkGMEConfig request = " + request);
        // Before initialisation a fresh config is required whatever the caller passed. The request
        // cannot be built without all three ids from setPlatformInit, so missing ids fail at once
        // with -500 and no network call is made.
        if (!mIsInit) {
            request = true;
            if (TextUtils.isEmpty(mRoleId)
                    || TextUtils.isEmpty(mServerId)
                    || TextUtils.isEmpty(mUserId)) {
                if (callback != null) {
                    callback.onFail(-500, "Not init. params error. roleId = " + mRoleId + ", serverId = " + mServerId + ", userId = " + mUserId);
                }
                return;
            }
        }
        long currentTime = System.currentTimeMillis();
        Logger.d(TAG, "checkGMEConfig expireTime = " + expireTime + ", currentTime = " + currentTime);
        // Expired when the stored local deadline is not in the future. expireTime starts at 0, so
        // the first check in a process counts as expired and fetches.
        boolean isExpired = expireTime <= currentTime;
        // Any one of the three conditions triggers a fetch. Only when the buffer is present,
        // unexpired and no refresh was requested does the final else report success directly.
        if (TextUtils.isEmpty(authBuffer) || request || isExpired) {
            Logger.d(TAG, "checkGMEConfig roomId = " + mRoomId + ", sdkType = " + sdkType);
            Logger.d(TAG, "checkGMEConfig roleId = " + mRoleId + ", serverId = " + mServerId + ", userId = " + mUserId);
            // mRoomId is empty unless enterAudioRoom has set it, and setPlatformInit resets it, so
            // credentials fetched outside room entry are requested with an empty room id.
            CosApi.requestGmeConfig(mRoleId, mServerId, mUserId, mRoomId, sdkType)
                    .enqueue(new HttpCallback<String>() {
                        @Override
                        public void onError(Throwable t) {
                            if (callback != null) {
                                // Transport failure. Every config request failure uses -503; here
                                // the message is the exception text.
                                callback.onFail(-503, t.getMessage());
                            }
                        }

                        @Override
                        public void onResponse(String result) {
                            Logger.d(TAG, "checkGMEConfig onResponse");
                            if (!TextUtils.isEmpty(result)) {
                                // The body is parsed into the shared response envelope. Success
                                // needs code 0 and a non-null result; a null envelope, a non-zero
                                // code or an empty body each end in the same -503 "config request
                                // result is empty." failure.
                                BaseHttpResponse<GMEAudioConfig> baseResponse = JsonUtils.fromJson(result, new TypeToken<BaseHttpResponse<GMEAudioConfig>>() {
                                }.getType());
                                if (baseResponse != null && baseResponse.getCode() == 0) {
                                    GMEAudioConfig config = baseResponse.getResult();
                                    if (config != null) {
                                        // All three credentials must be non-empty. A partial
                                        // response leaves the stored values untouched and reports
                                        // -503 with the values received.
                                        if (!TextUtils.isEmpty(config.getOpenId())
                                                && !TextUtils.isEmpty(config.getAuthBuffer())
                                                && !TextUtils.isEmpty(config.getSecretId())) {
                                            openId = config.getOpenId();
                                            secretId = config.getSecretId();
                                            authBuffer = config.getAuthBuffer();
                                            // Converts the server's expiry into a local-clock
                                            // deadline by keeping only the remaining lifetime, so
                                            // a gap between the server and device clocks does not
                                            // shift it. Example: expiredTime 7,200,000 and
                                            // currentTime 1,000,000 with a local now of 5,000,000
                                            // give expireTime 11,200,000, which is 6,200,000 ms
                                            // from now.
                                            expireTime = config.getExpiredTime() - config.getCurrentTime() + System.currentTimeMillis();
                                            Logger.d(TAG, "checkGMEConfig authBuffer updated");
                                            // The first usable credentials run the full SDK setup
                                            // in init, which is posted to the handler and reports
                                            // back later. The caller's onSuccess comes only after
                                            // init succeeds and the key has been applied once
                                            // more.
                                            if (!mIsInit) {
                                                init(new IAudioRoomInitCallback() {
                                                    @Override
                                                    public void onSuccess() {
                                                        // init has just applied the same buffer; this second
                                                        // application happens on its success path before the
                                                        // caller is told.
                                                        OneVoiceSDK.getInstance().applyTranslationKeyPlatform(mPlatformType, Base64.decode(authBuffer, Base64.DEFAULT));
                                                        if (callback != null) {
                                                            callback.onSuccess();
                                                        }
                                                    }

                                                    @Override
                                                    public void onFail(int code, String msg) {
                                                        if (callback != null) {
                                                            callback.onFail(code, msg);
                                                        }
                                                    }
                                                });
                                            } else {
                                                // Already initialised: refreshed credentials reach
                                                // the SDK by applying the newly decoded buffer,
                                                // without setting the platform up again.
                                                OneVoiceSDK.getInstance().applyTranslationKeyPlatform(mPlatformType, Base64.decode(authBuffer, Base64.DEFAULT));
                                                if (callback != null) {
                                                    callback.onSuccess();
                                                }
                                            }
                                        } else {
                                            if (callback != null) {
                                                callback.onFail(-503, "config.getOpenId() = "
                                                        + config.getOpenId() + ", config.getSecretId() = "
                                                        + config.getSecretId() + ", config.getAuthBuffer() = "
                                                        + config.getAuthBuffer());
                                            }
                                        }
                                    } else {
                                        if (callback != null) {
                                            callback.onFail(-503, "config request result is empty.");
                                        }
                                    }
                                } else {
                                    if (callback != null) {
                                        callback.onFail(-503, "config request result is empty.");
                                    }
                                }
                            } else {
                                if (callback != null) {
                                    callback.onFail(-503, "config request result is empty.");
                                }
                            }
                        }
                    });
        } else {
            // Cached credentials are still valid, so the callback runs right away on the calling
            // thread with no request.
            if (callback != null) {
                callback.onSuccess();
            }
        }
    }

    // 监听事件
    private ITMGCallback dispatcherBase = new ITMGCallback() {
        // Central handler for SDK events. Each branch matches one event type and reads its extras.
        // One-shot results invoke the parked callback and release it; room progress events invoke
        // the listener and keep it. Event types without a branch are only logged.
        @Override
        public void OnEvent(ITMG_MAIN_EVENT_TYPE eventType, Intent data) {
            Logger.e(TAG, "eventType = " + eventType);
            String strErrMsg;
            String strFilePath;
            String strFileId;
            String strText;
            int nCurAllUserCnt;
            int nCurAllAccUserCnt;
            int nCurAllProxyUserCnt;

            int nCurAudioStreams;
            int nNewRoomType;
            int nSubEvent;
            // A missing result extra reads as -2, which every branch treats as failure because
            // only 0 means success.
            int nErrCode = data.getIntExtra(RESULT, -2);
            String strMsg = data.getStringExtra(ERROR_INFO);
            Logger.e(TAG, "nErrCode = " + nErrCode);
            if (eventType == ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_ENTER_ROOM) {
                // A successful entry keeps mRoomStatusCallback registered, so later disconnect,
                // member and audio-stream events reach the same listener. A failed entry reports
                // the code and also leaves the listener set.
                if (nErrCode == 0) {
                    if (mRoomStatusCallback != null) {
                        mRoomStatusCallback.onEnterRoom();
                    }
                    strErrMsg = "ITMG_MAIN_EVENT_TYPE_ENTER_ROOM";
                } else {
                    if (mRoomStatusCallback != null) {
                        mRoomStatusCallback.onFail(nErrCode, "TMG -> enter room fail. strMsg = " + strMsg);
                    }
                    Logger.e(TAG, "nErrCode = " + nErrCode);
                    strErrMsg = "strMsg = " + strMsg;
                }
                Logger.e(TAG, strErrMsg);
            } else if (eventType == ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_EXIT_ROOM) {
                // After an exit event, successful or not, both the exit and room listeners are
                // cleared, so events from a later room session cannot reach the listeners of this
                // one.
                if (nErrCode == 0) {
                    if (mAudioRoomExitCallback != null) {
                        mAudioRoomExitCallback.onExitRoom();
                    }
                    strErrMsg = "ITMG_MAIN_EVENT_TYPE_EXIT_ROOM";
                } else {
                    if (mAudioRoomExitCallback != null) {
                        mAudioRoomExitCallback.onFail(nErrCode, "TMG -> enter room fail. strMsg = " + strMsg);
                    }
                    Logger.e(TAG, "nErrCode = " + nErrCode);
                    strErrMsg = "strMsg = " + strMsg;
                }
                Logger.e(TAG, strErrMsg);
                mAudioRoomExitCallback = null;
                mRoomStatusCallback = null;
            } else if (eventType == ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_ROOM_DISCONNECT) {
                // A disconnect is reported once with the SDK code and the room listener is
                // dropped; later room events are not delivered until enterAudioRoom parks a new
                // listener.
                if (mRoomStatusCallback != null) {
                    mRoomStatusCallback.onDisconnectRoom(nErrCode, "room disconnect. strMsg = " + strMsg);
                    mRoomStatusCallback = null;
                }
                Logger.e(TAG, "ITMG_MAIN_EVENT_TYPE_ROOM_DISCONNECT");
                Logger.e(TAG, "nErrCode = " + nErrCode);
                Logger.e(TAG, "strMsg = " + strMsg);
            } else if (eventType == ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_PTT_RECORD_COMPLETE) {
                // Plain recording finished. onComplete receives the raw code, so a non-zero result
                // arrives through onComplete rather than onFail. Clearing the slot lets
                // startRecording accept a new recording.
                strFilePath = data.getStringExtra(FILE_PATH);
                Logger.e(TAG, "data.getStringExtra(\"file_path\") = " + strFilePath);
                if (mRecordingCallback != null) {
                    mRecordingCallback.onComplete(nErrCode, strFilePath);
                }
                mRecordingCallback = null;
            } else if (eventType == ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_PTT_DOWNLOAD_COMPLETE) {
                // Download finished for a save path. The map entry is removed before the result is
                // examined, so each registered download is answered at most once, and a repeated
                // event for the same path finds no callback.
                strFilePath = data.getStringExtra(FILE_PATH);
                strFileId = data.getStringExtra(FILE_ID);
                Logger.e(TAG, "data.getStringExtra(\"file_path\") = " + strFilePath);
                Logger.e(TAG, "data.getStringExtra(\"file_id\") = " + strFileId);
                if (!TextUtils.isEmpty(strFilePath)) {
                    Pair<String, IAudioDownloadCallback> pair = mDownloadCallback.remove(strFilePath);
                    if (nErrCode == 0) {
                        // No audit data counts as success. Only this branch records the file id
                        // and path in AudioCacheManager; a download that passes the audit is
                        // reported to the caller without being recorded there.
                        String auditResult = data.getStringExtra(AUDIT_RESULT);
                        if (TextUtils.isEmpty(auditResult)) {
                            if (pair != null && pair.second != null) {
                                pair.second.onSuccess(pair.first, strFilePath);
                            }
                            AudioCacheManager.getInstance().recordDownload(strFileId, strFilePath);
                        } else {
                            try {
                                // A Label of exactly "normal" passes. Any other label fails with
                                // -510, including a missing one, which optString returns as empty
                                // text. Unparsable JSON also fails with -510 and carries the
                                // parser message.
                                JSONObject json = new JSONObject(auditResult);
                                String label = json.optString(LABEL);
                                if (TextUtils.equals(NORMAL, label)) {
                                    if (pair != null && pair.second != null) {
                                        pair.second.onSuccess(pair.first, strFilePath);
                                    }
                                } else {
                                    if (pair != null && pair.second != null) {
                                        pair.second.onFail(-510, "Audit failure. label = " + label);
                                    }
                                }
                            } catch (Exception e) {
                                if (pair != null && pair.second != null) {
                                    pair.second.onFail(-510, "msg = " + e.getMessage());
                                }
                            }
                        }
                    } else {
                        if (pair != null && pair.second != null) {
                            pair.second.onFail(nErrCode, "TMG -> download complete error.");
                        }
                    }
                }
            } else if (eventType == ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_PTT_STREAMINGRECOGNITION_IS_RUNNING) {
                // Streaming recognition progress. A successful partial result goes to onProgress,
                // and the early return keeps the recording callback registered for further text
                // and for the final completion event.
                strFilePath = data.getStringExtra(FILE_PATH);
                strText = data.getStringExtra(TEXT);
                Logger.e(TAG, "data.getStringExtra(\"file_path\") = " + strFilePath);
                Logger.e(TAG, "data.getStringExtra(\"text\") = " + strText
                        + ", mRecordingCallback = " + mRecordingCallback);
                if (!TextUtils.isEmpty(strFilePath)) {
                    if (nErrCode == 0) {
                        if (mRecordingCallback != null) {
                            // Returning here skips the clearing at the end of the branch; every
                            // other outcome of this event ends the recording session for the
                            // caller.
                            mRecordingCallback.onProgress(strFilePath, strText);
                            return;
                        }
                    } else {
                        if (mRecordingCallback != null) {
                            mRecordingCallback.onFail(nErrCode, "TMG -> STREAMINGRECOGNITION error.");
                        }
                    }
                }
                // 识别出错或路径为空时结束本次录音回调
                mRecordingCallback = null;
            } else if (eventType == ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_PTT_STREAMINGRECOGNITION_COMPLETE) {
                // Recording with recognition finished. As with plain recordings, the raw code goes
                // to onComplete and the slot is cleared so a new recording can start.
                strFilePath = data.getStringExtra(FILE_PATH);
                Logger.e(TAG, "data.getStringExtra(\"file_path\") = " + strFilePath);
                if (mRecordingCallback != null) {
                    mRecordingCallback.onComplete(nErrCode, strFilePath);
                }
                mRecordingCallback = null;
            } else if (eventType == ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_PTT_PLAY_COMPLETE) {
                // Playback finished: code 0 maps to onComplete with the path, any other code to
                // onFail. The single play listener is cleared either way.
                strFilePath = data.getStringExtra(FILE_PATH);
                if (nErrCode == 0) {
                    if (mPlayCallback != null) {
                        mPlayCallback.onComplete(strFilePath);
                    }
                } else {
                    if (mPlayCallback != null) {
                        mPlayCallback.onFail(nErrCode, "TMG -> play audio error.");
                    }
                }
                mPlayCallback = null;
            } else if (eventType == ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_PTT_SPEECH2TEXT_COMPLETE) {
                // Transcription finished. The callback is looked up by file_id, so the SDK must
                // report the same value that recognizeAudioUrl used as audioUrl when storing it.
                // Audit data, when present, follows the same Label rule as downloads.
                strFileId = data.getStringExtra(FILE_ID);
                strText = data.getStringExtra(TEXT);
                Logger.e(TAG, "data.getStringExtra(\"file_id\") = " + strFileId);
                Logger.e(TAG, "data.getStringExtra(\"text\") = " + strText);
                if (!TextUtils.isEmpty(strFileId)) {
                    IAudioRecognizeCallback recognizeCallback = mRecognizeCallback.remove(strFileId);
                    if (nErrCode == 0) {
                        String auditResult = data.getStringExtra(AUDIT_RESULT);
                        if (TextUtils.isEmpty(auditResult)) {
                            if (recognizeCallback != null) {
                                recognizeCallback.onSuccess(strFileId, strText);
                            }
                        } else {
                            try {
                                JSONObject json = new JSONObject(auditResult);
                                String label = json.optString(LABEL);
                                if (TextUtils.equals(NORMAL, label)) {
                                    if (recognizeCallback != null) {
                                        recognizeCallback.onSuccess(strFileId, strText);
                                    }
                                } else {
                                    if (recognizeCallback != null) {
                                        recognizeCallback.onFail(-510, "Audit failure. label = " + label);
                                    }
                                }
                            } catch (Exception e) {
                                if (recognizeCallback != null) {
                                    recognizeCallback.onFail(-510, "msg = " + e.getMessage());
                                }
                            }
                        }
                    } else {
                        if (recognizeCallback != null) {
                            recognizeCallback.onFail(nErrCode, "TMG -> speech to text complete error.");
                        }
                    }
                }
            } else if (eventType == ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_PTT_UPLOAD_COMPLETE) {
                // Upload finished for a local path. The removed pair supplies the caller's uuid
                // for onSuccess and for the server report below.
                strFilePath = data.getStringExtra(FILE_PATH);
                Logger.e(TAG, "data.getStringExtra(\"file_path\") = " + strFilePath);
                strFileId = data.getStringExtra(FILE_ID);
                Logger.e(TAG, "data.getStringExtra(\"file_id\") = " + strFileId);
                if (!TextUtils.isEmpty(strFilePath)) {
                    Pair<String, IAudioUploadCallback> pair = mUploadCallback.remove(strFilePath);
                    if (nErrCode == 0) {
                        // Success also requires a non-empty file id. Without one, the upload is
                        // reported as failed with -502, as the result 0 would read as success.
                        if (!TextUtils.isEmpty(strFileId)) {
                            if (pair != null && pair.second != null) {
                                pair.second.onSuccess(pair.first, strFileId);
                            }
                        } else {
                            if (pair != null && pair.second != null) {
                                pair.second.onFail(-502, "TMG -> upload complete error. file id is empty.");
                                return;
                            }
                        }
                    } else {
                        if (pair != null && pair.second != null) {
                            pair.second.onFail(nErrCode, "TMG -> upload complete error.");
                            return;
                        }
                    }
                    // After a successful upload that carries a uuid, the uuid and SDK file id are
                    // reported to the server with the voice folder and the stored ids. The outcome
                    // of the report is only logged and does not change the result already given to
                    // the callback.
                    if (pair != null && !TextUtils.isEmpty(pair.first)) {
                        CosApi.reportUploadedFile(pair.first, strFileId, VOICE_BUSINESS_FOLDER, mServerId, mRoleId, mUserId)
                                .enqueue(new HttpCallback<String>() {
                                    @Override
                                    public void onError(Throwable t) {
                                        Logger.d(TAG, "reportUploadedFile onError = " + t.getMessage());
                                    }

                                    @Override
                                    public void onResponse(String result) {
                                        Logger.d(TAG, "reportUploadedFile onResponse result = " + result);
                                    }
                                });
                    }
                }
            } else if (eventType == ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_USER_UPDATE) {
                int nNotifyEventID = data.getIntExtra("event_id", 0);
                String strUserId = "";
                // 1: 用户进入，2: 用户退出
                if (1 == nNotifyEventID) {
                    // event_id 1 reports each listed user as entering with code 1, and event_id 2
                    // as leaving with code 2, one onRoomMemberChange call per user. Other ids, a
                    // missing list and an empty list produce no calls.
                    String[] audioUsers = data.getStringArrayExtra("user_list");
                    if (audioUsers != null && audioUsers.length > 0) {
                        for (int i = 0; i < audioUsers.length; i++) {
                            strUserId = audioUsers[i];
                            Logger.e(TAG, "ITMG_EVENT_ID_USER_ENTER userID = " + strUserId + ", i = " + i);
                            if(mRoomStatusCallback != null){
                                mRoomStatusCallback.onRoomMemberChange(1, strUserId);
                            }
                        }
                    }
                } else if (2 == nNotifyEventID) {
                    String[] audioUsers = data.getStringArrayExtra("user_list");
                    if (audioUsers != null && audioUsers.length > 0) {
                        for (int i = 0; i < audioUsers.length; i++) {
                            strUserId = audioUsers[i];
                            Logger.e(TAG, "ITMG_EVENT_ID_USER_EXIT userID = " + strUserId + ", i = " + i);
                            if(mRoomStatusCallback != null){
                                mRoomStatusCallback.onRoomMemberChange(2, strUserId);
                            }
                        }
                    }
                }
            } else if (eventType == ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_CHANGE_ROOM_TYPE) {
                // A room type change is only logged; no listener is told.
                nNewRoomType = data.getIntExtra("new_room_type", 0);
                nSubEvent = data.getIntExtra("sub_event_type", 0);
                strErrMsg = "ITMG_MAIN_EVENT_TYPE_CHANGE_ROOM_TYPE nErrCode = " + nErrCode + ", nNewRoomType = " + nNewRoomType + ", nSubEventType = " + nSubEvent;
                Logger.e(TAG, strErrMsg);
            } else if (eventType == ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_NUMBER_OF_USERS_UPDATE) {
                // Missing count extras read as 0. The three totals go to the room listener
                // unchanged, in the order all, acc, proxy.
                nCurAllUserCnt = data.getIntExtra("AllUser", 0);
                nCurAllAccUserCnt = data.getIntExtra("AccUser", 0);
                nCurAllProxyUserCnt = data.getIntExtra("ProxyUser", 0);
                Logger.e(TAG, "data.getIntExtra(\"AllUser\") = " + nCurAllUserCnt);
                Logger.e(TAG, "data.getIntExtra(\"AccUser\") = " + nCurAllAccUserCnt);
                Logger.e(TAG, "data.getIntExtra(\"ProxyUser\") = " + nCurAllProxyUserCnt);
                if (mRoomStatusCallback != null) {
                    mRoomStatusCallback.onMemberCountChange(nCurAllUserCnt, nCurAllAccUserCnt, nCurAllProxyUserCnt);
                }
            } else if (eventType == ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_NUMBER_OF_AUDIOSTREAMS_UPDATE) {
                // A missing stream count reads as 0; the value is forwarded to the room listener
                // if one is registered.
                nCurAudioStreams = data.getIntExtra("AudioStreams", 0);
                Logger.e(TAG, "data.getIntExtra(\"AudioStreams\") = " + nCurAudioStreams);
                if (mRoomStatusCallback != null) {
                    mRoomStatusCallback.onAudioStreamsChange(nCurAudioStreams);
                }
            }
        }
    };

    /**
     * A new instance starts uninitialised, with the default platform, empty ids and no
     * credentials, so checkGMEConfig fails with -500 until setPlatformInit has run on it.
     */
    public AudioOperationManager() {
    }

    /**
     * 获取 GME 是否开麦
     */
    public boolean getMicEnable() {
        // Runs on the caller's thread. Before init it returns false without touching the SDK;
        // after init it reports the SDK's mic state for the current platform.
        Logger.d(TAG, "getMicEnable");
        if (!mIsInit) {
            return false;
        }
        return OneVoiceSDK.getInstance().getEnableMicWithPlatform(mPlatformType);
    }

    /**
     * 设置 GME 是否开麦
     */
    public void setMicEnable(Activity activity, boolean enable, IAudioMicCallback callback) {
        // Enabling the mic needs credentials and a granted permission, and success is reported
        // only if the SDK reads the mic as on after setup; otherwise the caller gets -504.
        // Disabling uses setupEnableMic's own boolean result: success, or -502.
        AppManager.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                Logger.d(TAG, "setMicEnable enable = " + enable);
                checkGMEConfig(false, new IGMEInitCallback() {
                    @Override
                    public void onSuccess() {
                        if (enable) {
                            PermissionManager.getInstance().requestPermission(activity, new PermissionUtil.PermissionCallback() {
                                @Override
                                public void onPermissionResult(List<String> grantedList, List<String> deniedList, List<String> neverAskAgainList) {
                                    Logger.d(TAG, "onPermissionResult setupEnableMic");
                                    // Any granted entry counts; which permissions are requested is
                                    // decided inside PermissionManager.
                                    if (grantedList.size() > 0) {
                                        OneVoiceSDK.getInstance().setupEnableMic(mPlatformType, true);
                                        // Reading the state back is what decides success here,
                                        // because the return value of the enabling call above is
                                        // not used.
                                        if (OneVoiceSDK.getInstance().getEnableMicWithPlatform(mPlatformType)) {
                                            if (callback != null) {
                                                callback.onSuccess();
                                            }
                                        } else {
                                            Logger.d(TAG, "onPermissionResult getEnableMicWithPlatform false");
                                            if (callback != null) {
                                                callback.onFail(-504, "has no permissions.");
                                            }
                                        }
                                    } else {
                                        Logger.d(TAG, "onPermissionResult getEnableMicWithPlatform false");
                                        if (callback != null) {
                                            callback.onFail(-504, "has no permissions.");
                                        }
                                    }
                                }
                            });
                        } else {
                            Logger.d(TAG, "setupEnableMic false.");
                            if (OneVoiceSDK.getInstance().setupEnableMic(mPlatformType, false)) {
                                Logger.d(TAG, "setupEnableMic false. onSuccess");
                                if (callback != null) {
                                    callback.onSuccess();
                                }
                            } else if (callback != null) {
                                callback.onFail(-502, "setupEnableMic failed.");
                            }
                        }
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        if (callback != null) {
                            callback.onFail(code, msg);
                        }
                    }
                });
            }
        });

    }

    /**
     * Applies a message key for roomId and roomType using the cached auth buffer. Unlike
     * enterAudioRoom it does not run checkGMEConfig first, so it depends on credentials that are
     * already stored.
     */
    private void switchAudioRoomStatus(String roomId, int roomType) {
        AppManager.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                Logger.d(TAG, "switchAudioRoomStatus roomId = " + roomId + ", roomType = " + roomType);
                GMERoomInfo roomInfo = new GMERoomInfo(roomId, roomType);
                OneVoiceSDK.getInstance().applyMessageKeyPlatform(mPlatformType, roomInfo, Base64.decode(authBuffer, Base64.DEFAULT));
            }
        });
    }

    /**
     * 获取 GME 是否开扬声器
     */
    public boolean getLoudspeakerEnable() {
        Logger.d(TAG, "getLoudspeakerEnable");
        if (!mIsInit) {
            return false;
        }
        // The SDK reports speaker state as an int; only 1 is read as enabled.
        return OneVoiceSDK.getInstance().getEnableSpeakerWithPlatform(mPlatformType) == 1;
    }

    /**
     * 设置 GME 是否开扬声器
     */
    public void setLoudspeakerEnable(boolean enable) {
        AppManager.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                Logger.d(TAG, "setLoudspeakerEnable enable = " + enable);
                // Before init the request is dropped without a message to anyone, since this
                // method takes no callback.
                if (mIsInit) {
                    OneVoiceSDK.getInstance().setupEnableSpeaker(mPlatformType, enable);
                }
            }
        });
    }

    /**
     * GME 初始化
     */
    public void setPlatformInit(String roleId, String userId, String serverId, int type, int sdkType, IAudioRoomInitCallback callback) {
        // Runs on the caller's thread and has to come before the other operations. The ids are
        // stored before the forced config request because checkGMEConfig builds the request from
        // them, and type is kept for init to map to a platform. A first successful config runs
        // init before onSuccess arrives.
        Logger.d(TAG, "setPlatformInit roleId = " + roleId + ", userId = " + userId + ", serverId = " + serverId + ", type = " + type);
        mRoleId = roleId;
        mUserId = userId;
        mServerId = serverId;
        // Clearing the room id means the setup request is not tied to a room left over from an
        // earlier session.
        mRoomId = "";
        this.sdkType = sdkType;
        this.type = type;
        checkGMEConfig(true, new IGMEInitCallback() {
            @Override
            public void onSuccess() {
                Logger.d(TAG, "checkGMEConfig onSuccess secretId = " + secretId + ", openId = " + openId);
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFail(int code, String msg) {
                // On failure the instance is marked uninitialised and every parked callback is
                // dropped without being called, so the next operation starts again with a forced
                // config request.
                mIsInit = false;
                unregisterAudioSubDispatcher();
                if (callback != null) {
                    callback.onFail(code, "gme config request error. msg = " + msg);
                }
            }
        });
    }

    /**
     * GME 反初始化
     */
    public void unsetPlatform() {
        // Tears the SDK platform down on the handler. Afterwards mIsInit is false, so the next
        // checkGMEConfig fetches config again and reruns init. mAudioRoomExitCallback is not among
        // the fields this clears.
        AppManager.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                Logger.d(TAG, "unsetPlatform");
                OneVoiceSDK.getInstance().unsetPlatform(mPlatformType);
                mIsInit = false;
                unregisterAudioSubDispatcher();
            }
        });
    }

    /**
     * 初始化语音 SDK 并应用授权信息
     */
    private void init(IAudioRoomInitCallback callback) {
        // Called only from checkGMEConfig after the first complete credentials arrive. It posts
        // setPlatform with the app context, secretId, openId, app info and dispatcherBase, then
        // applies the decoded auth buffer. Only when both succeed does the instance become
        // initialised; the platform code is passed straight through to setPlatform.
        AppManager.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                Logger.d(TAG, "init. secretId = " + secretId + ", openId = " + openId);
                PlatformType gmePlatformType = getPlatformType(type);
                WMRTCErrorCode error = OneVoiceSDK.getInstance().setPlatform(AppManager.getInstance().getContext(), gmePlatformType, secretId, "wm", openId, AppInfoManager.getInstance().getAppInfo(AppManager.getInstance().getContext()), dispatcherBase);
                if (WMRTCErrorCode.Success == error) {
                    Logger.d(TAG, "WMRTCErrorCode.Success");
                    WMRTCErrorCode err = OneVoiceSDK.getInstance().applyTranslationKeyPlatform(gmePlatformType, Base64.decode(authBuffer, Base64.DEFAULT));
                    if (err == WMRTCErrorCode.Success) {
                        mIsInit = true;
                        // mPlatformType is switched only here, so every SDK call made before a
                        // successful init, such as unsetPlatform, pause or resume, targets
                        // WMRTCDefault.
                        mPlatformType = gmePlatformType;
                        Logger.d(TAG, "setPlatformInit onSuccess ");
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    } else {
                        Logger.d(TAG, "setPlatformInit applyTranslationKeyPlatform false");
                        mIsInit = false;
                        if (callback != null) {
                            callback.onFail(-500, "authBuffer init error.");
                        }
                    }
                } else {
                    Logger.d(TAG, "setPlatformInit onFailed code = " + error);
                    // When setPlatform itself fails, parked callbacks are cleared as well; a
                    // failed key application marks the instance uninitialised but leaves them in
                    // place.
                    mIsInit = false;
                    unregisterAudioSubDispatcher();
                    if (callback != null) {
                        // The SDK's own error type becomes the caller's code here, in place of the
                        // -500 used for key failure.
                        callback.onFail(error.getErrorType(), "voice sdk init error.");
                    }
                }
            }
        });
    }

    /**
     * 清空所有业务回调
     */
    private void unregisterAudioSubDispatcher() {
        // Drops parked operation callbacks without calling them: the download, upload and
        // recognition maps and the play, record and room slots. mAudioRoomExitCallback is left as
        // it is.
        Logger.d(TAG, "unregisterAudioSubDispatcher");
        mDownloadCallback.clear();
        mPlayCallback = null;
        mRecordingCallback = null;
        mRoomStatusCallback = null;
        mUploadCallback.clear();
        mRecognizeCallback.clear();
    }

    /**
     * 暂停 GME
     * 此项方法无回调
     */
    public void pause() {
        // Forwarded to the SDK for the current platform without an initialisation check, and no
        // result is reported back.
        AppManager.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                Logger.d(TAG, "pause");
                OneVoiceSDK.getInstance().pause(mPlatformType);
            }
        });
    }

    /**
     * 恢复 GME
     * 此项方法无回调
     */
    public void resume() {
        // Mirrors pause: no initialisation check and no result.
        AppManager.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                Logger.d(TAG, "resume");
                OneVoiceSDK.getInstance().resume(mPlatformType);
            }
        });
    }

    /**
     * GME 开始录音
     */
    public void startRecording(Activity activity, boolean withRecognize, IAudioRecordCallback callback) {
        // Starts a recording once credentials are ready and rejects the request with -501 while
        // another recording's callback is parked. It creates a new path, requests permission,
        // reapplies the translation key, then starts either a streaming-recognition or a plain
        // recording. The callback is parked only if the SDK accepts, and dispatcherBase completes
        // it later.
        AppManager.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                Logger.d(TAG, "startRecording isTranslate = " + withRecognize);
                checkGMEConfig(false, new IGMEInitCallback() {
                    @Override
                    public void onSuccess() {
                        if (mRecordingCallback != null) {
                            if (callback != null) {
                                callback.onFail(-501, "already recording.");
                            }
                            return;
                        }
                        // The path is created before the permission prompt, so the recording uses
                        // the timestamp of the request, not of the grant.
                        String filePath = AudioCacheManager.getInstance().createRecordingPath(System.currentTimeMillis() + PTT_SUFFIX);
                        Logger.d(TAG, "requestPermission savePath = " + filePath);
                        PermissionManager.getInstance().requestPermission(activity, new PermissionUtil.PermissionCallback() {
                            @Override
                            public void onPermissionResult(List<String> grantedList, List<String> deniedList, List<String> neverAskAgainList) {
                                Logger.d(TAG, "onPermissionResult");
                                if (grantedList.size() > 0) {
                                    Logger.d(TAG, "startRecording applyTranslationKeyPlatform");
                                    // Each recording reapplies the current auth buffer, so
                                    // credentials refreshed by checkGMEConfig take effect. If this
                                    // fails the caller gets -501 with the buffer text in the
                                    // message.
                                    WMRTCErrorCode err = OneVoiceSDK.getInstance().applyTranslationKeyPlatform(mPlatformType, Base64.decode(authBuffer, Base64.DEFAULT));
                                    if (err == WMRTCErrorCode.Success) {
                                        Logger.d(TAG, "onPermissionResult isTranslate = " + withRecognize);
                                        if (withRecognize) {
                                            // Source and target language are both simplified
                                            // Chinese. Because the SDK call comes first in the
                                            // condition, the empty-path test only turns an
                                            // accepted start into a -502 failure when
                                            // AudioCacheManager returned an empty path.
                                            if (OneVoiceSDK.getInstance().startRecordingWithStreamingRecognition(mPlatformType,
                                                    filePath,
                                                    LanguageType.CHINESE_SIMPLE,
                                                    LanguageType.CHINESE_SIMPLE) == WMRTCErrorCode.Success
                                                    && !TextUtils.isEmpty(filePath)) {
                                                // Parking the callback marks a recording as active;
                                                // the next startRecording sees it and fails until an
                                                // event or a cancel clears the slot.
                                                mRecordingCallback = callback;
                                            } else {
                                                if (callback != null) {
                                                    callback.onFail(-502, "startRecordingWithStreamingRecognition failed.");
                                                }
                                            }
                                        } else {
                                            if (OneVoiceSDK.getInstance().startRecording(mPlatformType, filePath) == WMRTCErrorCode.Success
                                                    && !TextUtils.isEmpty(filePath)) {
                                                mRecordingCallback = callback;
                                            } else {
                                                if (callback != null) {
                                                    callback.onFail(-502, "startRecording failed.");
                                                }
                                            }
                                        }
                                    } else {
                                        if (callback != null) {
                                            callback.onFail(-501, "applyTranslationKeyPlatform failed. authBuffer = " + authBuffer);
                                        }
                                    }
                                } else {
                                    if (callback != null) {
                                        callback.onFail(-504, "permission denied.");
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        if (callback != null) {
                            callback.onFail(code, msg);
                        }
                    }
                });
            }
        });

    }

    /**
     * 手动结束 / 取消 GME 录音
     */
    public void stopRecording(boolean isCancel) {
        // Cancel discards the recording and fails the parked callback at once with -502 "cancel".
        // A normal stop leaves the callback parked until the SDK's completion event delivers the
        // file.
        AppManager.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                Logger.d(TAG, "stopRecording cancel = " + isCancel);
                if (isCancel) {
                    OneVoiceSDK.getInstance().cancelRecording(mPlatformType);
                    if (mRecordingCallback != null) {
                        mRecordingCallback.onFail(-502, "cancel");
                        mRecordingCallback = null;
                    }
                } else {
                    OneVoiceSDK.getInstance().stopRecordingPlatform(mPlatformType);
                }
            }
        });

    }

    /**
     * 识别语音
     */
    public void recognizeAudioUrl(String audioUrl, IAudioRecognizeCallback callback) {
        // Requests transcription of audioUrl once credentials are ready, passing -1 as the last
        // argument. The callback is stored under audioUrl only when the SDK accepts; an empty url
        // or a rejection gives -501. A second request for the same url before completion replaces
        // the stored callback, and the first one is not called.
        AppManager.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                Logger.d(TAG, "recognizeAudioUrl url = " + audioUrl);
                checkGMEConfig(false, new IGMEInitCallback() {
                    @Override
                    public void onSuccess() {
                        if (!TextUtils.isEmpty(audioUrl) &&
                                OneVoiceSDK.getInstance().speechToTextPlatform(mPlatformType,
                                        audioUrl, LanguageType.CHINESE_SIMPLE, LanguageType.CHINESE_SIMPLE, -1) == WMRTCErrorCode.Success) {
                            mRecognizeCallback.put(audioUrl, callback);
                        } else {
                            if (callback != null) {
                                callback.onFail(-501, "recognizeAudioUrl fail");
                            }
                        }
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        if (callback != null) {
                            callback.onFail(code, msg);
                        }
                    }
                });
            }
        });

    }

    /**
     * 播放语音
     */
    public void playAudioFile(String filePath, IAudioPlayCallback callback) {
        AppManager.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                Logger.d(TAG, "playAudioFile filePath = " + filePath);
                checkGMEConfig(false, new IGMEInitCallback() {
                    @Override
                    public void onSuccess() {
                        if (!TextUtils.isEmpty(filePath)) {
                            // The listener is set before playback starts and cleared again if the
                            // SDK rejects the call, which is reported as -502. An empty path gives
                            // -501 without touching the listener. A new play replaces any earlier
                            // listener, which then receives nothing.
                            mPlayCallback = callback;
                            if (OneVoiceSDK.getInstance().playRecordedFilePlatform(mPlatformType, filePath) != WMRTCErrorCode.Success) {
                                if (callback != null) {
                                    callback.onFail(-502, "playRecordedFilePlatform failed.");
                                }
                                mPlayCallback = null;
                            }
                        } else {
                            if (callback != null) {
                                callback.onFail(-501, "params error. filePath is empty.");
                            }
                        }
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        if (callback != null) {
                            callback.onFail(code, msg);
                        }
                    }
                });
            }
        });

    }

    /**
     * 上传语音文件
     */
    public void uploadAudioFile(String uuid, String filePath, IAudioUploadCallback callback) {
        // Starts uploading a local file. On SDK acceptance the uuid and callback are stored under
        // filePath for the UPLOAD_COMPLETE event, which returns the SDK file id and reports the
        // upload to the server. An empty path gives -501, a rejection -502, and a config failure
        // passes its code on with a prefixed message.
        AppManager.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                Logger.d(TAG, "uploadAudioFile uuid = " + uuid + ", filePath = " + filePath);
                checkGMEConfig(false, new IGMEInitCallback() {
                    @Override
                    public void onSuccess() {
                        Logger.d(TAG, "uploadRecordedFilePlatform");
                        if (!TextUtils.isEmpty(filePath)) {
                            if (OneVoiceSDK.getInstance().uploadRecordedFilePlatform(mPlatformType, filePath, -1) == WMRTCErrorCode.Success) {
                                // Keyed by path, so two uploads of the same file in flight share
                                // one entry and only the latest caller is answered.
                                mUploadCallback.put(filePath, new Pair<>(uuid, callback));
                            } else {
                                if (callback != null) {
                                    callback.onFail(-502, "uploadRecordedFilePlatform failed.");
                                }
                            }
                        } else {
                            if (callback != null) {
                                callback.onFail(-501, "filePath is empty.");
                            }
                        }
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        Logger.d(TAG, "onFail code = " + code + ", msg = " + msg);
                        if (callback != null) {
                            callback.onFail(code, "uploadAudioFile onFail msg = " + msg);
                        }
                    }
                });
            }
        });

    }

    /**
     * 通过 uuid 获取下载地址后下载语音文件
     */
    public void downloadAudioFile(String uuid, IAudioDownloadCallback callback) {
        // Unlike the other operations this is not posted: checkGMEConfig runs on the caller's
        // thread. The uuid and user id are sent to the server to obtain a download url, and the
        // four-argument overload then does the download.
        Logger.d(TAG, "downloadAudioFile uuid = " + uuid);
        checkGMEConfig(false, new IGMEInitCallback() {
            @Override
            public void onSuccess() {
                if (!TextUtils.isEmpty(uuid)) {
                    CosApi.requestDownloadUrl(uuid, mUserId)
                            .enqueue(new HttpCallback<String>() {
                                @Override
                                public void onError(Throwable t) {
                                    Logger.d(TAG, "downloadAudioFile onError. ");
                                    if (callback != null) {
                                        callback.onFail(-503, "network error.");
                                    }
                                }

                                @Override
                                public void onResponse(String result) {
                                    Logger.d(TAG, "downloadAudioFile onResponse result = " + result);
                                    if (!TextUtils.isEmpty(result)) {
                                        BaseHttpResponse<DownloadResult> baseResponse = JsonUtils.fromJson(result, new TypeToken<BaseHttpResponse<DownloadResult>>() {
                                        }.getType());
                                        // Success needs code 0, a result and a non-empty url.
                                        // Anything else, including a body that does not parse,
                                        // falls through to the -503 "network error." report below.
                                        if (baseResponse != null && baseResponse.getCode() == 0 && baseResponse.getResult() != null
                                                && !TextUtils.isEmpty(baseResponse.getResult().getUrl())) {
                                            String url = baseResponse.getResult().getUrl();
                                            // AudioCacheManager derives the save path from the
                                            // url, and the overload checks its cache for the same
                                            // url before downloading.
                                            downloadAudioFile(uuid, url, AudioCacheManager.getInstance().getSavePath(url), callback);
                                            return;
                                        }
                                    }
                                    if (callback != null) {
                                        callback.onFail(-503, "network error.");
                                    }
                                }
                            });
                } else {
                    if (callback != null) {
                        callback.onFail(-501, "params error.");
                    }
                }
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                if (callback != null) {
                    callback.onFail(errCode, "onFail msg = " + errMsg);
                }
            }
        });
    }

    /**
     * 下载语音文件
     */
    public void downloadAudioFile(String uuid, String url, String filePath, IAudioDownloadCallback callback) {
        // Downloads url to filePath once credentials are ready. If AudioCacheManager already has a
        // file for the url, that path is returned at once with no SDK call. Otherwise the uuid and
        // callback are stored under filePath when the SDK accepts; an empty url or path and an SDK
        // rejection all give -501 "params error.".
        AppManager.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                Logger.d(TAG, "downloadAudioFile uuid = " + uuid + ", downloadUrl = " + url + ", savePath = " + filePath);
                checkGMEConfig(false, new IGMEInitCallback() {
                    @Override
                    public void onSuccess() {
                        String cachePath = AudioCacheManager.getInstance().getCachedFilePath(url);
                        Logger.d(TAG, "downloadAudioFile cachePath = " + cachePath);
                        if (!TextUtils.isEmpty(cachePath)) {
                            if (callback != null) {
                                callback.onSuccess(uuid, cachePath);
                            }
                        } else {
                            if (!TextUtils.isEmpty(url)
                                    && !TextUtils.isEmpty(filePath)
                                    && OneVoiceSDK.getInstance().downloadRecordedFilePlatform(mPlatformType, url, filePath, -1) == WMRTCErrorCode.Success) {
                                // Keyed by save path, so two downloads to one path in flight share
                                // one entry and only the latest caller is answered when
                                // DOWNLOAD_COMPLETE arrives.
                                mDownloadCallback.put(filePath, new Pair<>(uuid, callback));
                            } else {
                                if (callback != null) {
                                    callback.onFail(-501, "params error.");
                                }
                            }
                        }
                    }

                    @Override
                    public void onFail(int errCode, String errMsg) {
                        if (callback != null) {
                            callback.onFail(errCode, "onFail msg = " + errMsg);
                        }
                    }
                });
            }
        });

    }

    /**
     * GME 加入房间
     */
    public void enterAudioRoom(String roomId, int roomType, IAudioRoomCallback callback) {
        // Joins a voice room. roomId is stored before the forced config request, so fresh
        // credentials are fetched for this room. With a non-empty buffer the listener is parked
        // and the join requested; the SDK's ENTER_ROOM event then calls onEnterRoom or onFail on
        // that listener.
        AppManager.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                Logger.d(TAG, "enterAudioRoom roomId = " + roomId + ", roomType = " + roomType);
                mRoomId = roomId;
                checkGMEConfig(true, new IGMEInitCallback() {
                    @Override
                    public void onSuccess() {
                        if (!TextUtils.isEmpty(authBuffer)) {
                            GMERoomInfo roomInfo = new GMERoomInfo(roomId, roomType);
                            mRoomStatusCallback = callback;
                            Logger.d(TAG, "checkGMEConfig onSuccess");
                            // The join call's return value is only logged. The listener set just
                            // above is what receives the ENTER_ROOM result.
                            Logger.e(TAG, "joinRoomPlatform = " + OneVoiceSDK.getInstance().joinRoomPlatform(mPlatformType, roomInfo, null, Base64.decode(authBuffer, Base64.DEFAULT)));
                        } else {
                            if (callback != null) {
                                callback.onFail(-502, "authBuffer is null. ");
                            }
                        }
                    }

                    @Override
                    public void onFail(int errCode, String errMsg) {
                        if (callback != null) {
                            callback.onFail(errCode, "onFail msg = " + errMsg);
                        }
                    }
                });
            }
        });

    }

    /**
     * GME 退出房间
     */
    public void exitAudioRoom(IAudioRoomExitCallback callback) {
        // Leaving needs no credentials check. The listener stored here receives the EXIT_ROOM
        // result, after which dispatcherBase clears both room listeners.
        AppManager.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                Logger.d(TAG, "exitAudioRoom");
                mAudioRoomExitCallback = callback;
                OneVoiceSDK.getInstance().leaveRoomPlatform(mPlatformType, null);
            }
        });

    }
}
