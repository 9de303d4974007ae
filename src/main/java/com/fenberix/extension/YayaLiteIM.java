/*
 * Records, uploads, plays and sends voice, text and rich (text plus voice) messages through the
 * Yaya real-time SDK and the native YvNative upload tool, and asks an HTTP service to turn voice
 * into text. One shared instance is set up by init, which builds the server config, recorder,
 * players and speech client, while the native tool itself is only started in onLoginSuccess and is
 * released again by destroy. Recorded audio gathers in voiceBuffer and goes to YvNative in batches
 * under one sessionId, with the rest sent as the final piece when recording ends. Stored files are
 * read on a worker thread and sent in 1024-byte pieces, and upload results come back through
 * listeners registered on MessageEventDispatcher for event 1. Voice references are sent as
 * "01|id|duration|", which the get*Message methods split apart again.
 */
package com.fenberix.extension;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Patterns;

import com.yaya.sdk.MLog;
import com.yaya.sdk.RTV;
import com.yaya.sdk.YayaRTV;
import com.yaya.sdk.account.AccountState;
import com.yaya.sdk.tlv.protocol.message.TextMessageNotify;
import com.fenberix.extension.audio.play.AudioPlayer;
import com.fenberix.extension.audio.play.PlayListener;
import com.fenberix.extension.audio.record.RecordCallback;
import com.fenberix.extension.audio.record.RecordListener;
import com.fenberix.extension.audio.record.YayaRecorder;
import com.fenberix.extension.bean.RichMessage;
import com.fenberix.extension.bean.TextMessage;
import com.fenberix.extension.bean.VoiceMessage;
import com.fenberix.extension.cache.VoiceFileCache;
import com.fenberix.extension.config.ServerConfig;
import com.fenberix.extension.event.MessageEventDispatcher;
import com.fenberix.extension.http.SpeechDiscernClient;
import com.fenberix.extension.model.SendRichMessageResp;
import com.fenberix.extension.model.SendTextMessageResp;
import com.fenberix.extension.model.SendVoiceMessageResp;
import com.fenberix.extension.model.SpeechDiscernReq;
import com.fenberix.extension.model.SpeechDiscernResp;
import com.fenberix.extension.model.UploadFileRespInfo;
import com.fenberix.extension.utils.DownLoadUtil;
import com.fenberix.extension.utils.FileUtil;
import com.fenberix.extension.utils.WifiMacUtil;
import com.fenberix.extension.utils.YayaJsonParser;
import com.fenberix.im.jni.YvNative;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import yaya.tlv.util.StringUtils;

/**
 * Package:com.fenberix.extension
 * <br/>
 * <b>功能：</b>IM轻量版通信管理器<br>
 *
 */

public class YayaLiteIM implements RTV.OnLoginSuccessListener, LiteIm {

    private static final String TAG = "YayaLiteIM";

    /**
     * Created lazily by getInstance and then kept for the life of the process, so every caller
     * shares the same recorder, player, session id and buffer.
     */
    private static YayaLiteIM instance = null;

    /**
     * Static, so it survives repeated init calls; it is set after the first YvToolInit in
     * onLoginSuccess and cleared only by destroy, so later logins skip the native initialisation
     * until destroy has run.
     */
    private static boolean toolInitialized = false;
    /**
     * Set by destroy and cleared at the end of init; onRecordFinish checks it so a recording that
     * ends after destroy neither calls the listener nor uploads anything.
     */
    static boolean destroyed = false;

    /**
     * Longest allowed recording in milliseconds: onRecordStart puts the deadline 60 000 ms ahead
     * and the handler stops the recorder once it has passed.
     */
    private static final int MAX_TIME = 60 * 1000;

    /**
     * True from onRecordStart until onRecordFinish or onRecordException; it is driven by recorder
     * callbacks, and onRecordData drops every chunk while it is false.
     */
    boolean recording;
    /**
     * Wall-clock time in milliseconds at which the handler stops recording; finish and exception
     * set it to the current time so a pending tick finds no time left and ends its chain.
     */
    long recordDeadline;

    /**
     * Set only on the first login that runs YvToolInit, with -1 when the login gave null; every
     * later YvToolInit call and every VoiceMessage or RichMessage built here reuses it.
     */
    long fenberixId;
    /**
     * Picks the server config in init, where Test and null both select the test config, and
     * decides the overseas flag passed to YvToolInit, which is 1 only for Oversea.
     */
    RTV.Env env;

    /**
     * Replaced on each init; it supplies the cache directory for downloaded voice files and is
     * handed to the speech client when that is first built.
     */
    private ServerConfig serverConfig;

    /**
     * Holds the application context taken from init's argument, used for the cache path and the
     * Wi-Fi MAC address sent with speech requests.
     */
    private Context appContext;

    /**
     * Built once by init; startVoiceRecord and stopVoiceRecord call it without a null check, so
     * init must have run before either is used.
     */
    private YayaRecorder recordManager;
    /**
     * Low-level audio output wrapped by player; destroy stops it directly as well as stopping the
     * player thread.
     */
    private AudioPlayer playManager;

    /**
     * Built only by the first init, with that call's server config and appId, and reused by every
     * later speech request.
     */
    private SpeechDiscernClient speechApi;

    /**
     * Playback thread started in init and set to null by destroy; while it is null every playback
     * method returns false.
     */
    private VoicePlayer player;

    /**
     * Recorded chunks waiting for upload; onRecordData sends them as one piece once 30 have
     * gathered, and onRecordFinish sends whatever remains as the final piece.
     */
    ArrayList<byte[]> voiceBuffer = new ArrayList<byte[]>();

    /**
     * Non-null once init has run, which is what checkInitialized tests; YvToolInit parses it with
     * Long.valueOf, so it must hold a decimal number.
     */
    String appId;

    /**
     * Millisecond timestamp, as text, naming the current native upload; each recording start and
     * each file upload sets a new one, and every piece of that upload is sent under it.
     */
    String sessionId;

    /**
     * Cached pool that runs file uploads away from the caller's thread.
     */
    private Executor executor = Executors.newCachedThreadPool();

    /**
     * Only stored and returned by this class; nothing here invokes it.
     */
    private VolumeNotifyListener volumeListener;

    /**
     * Set when a batch upload fails while recording; it stops further chunks from being buffered
     * and makes onRecordFinish report -104 instead of sending a final piece. onRecordStart resets
     * it.
     */
    boolean uploadFailed = false;

    /**
     * Private so the only instance comes from getInstance.
     */
    private YayaLiteIM()
    {
    }

    /**
     * 获取实例
     *
     * @return LiteIm
     */
    public synchronized static LiteIm getInstance() {
        // Builds the instance on the first call and returns that same object afterwards; it is not
        // usable until init has been called on it.
        if (instance == null) {
            synchronized (YayaLiteIM.class) {
                if (instance == null) {
                    instance = new YayaLiteIM();
                }
            }
        }
        return instance;
    }

    @Override
    public void init(Context context,RTV.Env env,String appid) {
        // Both are required and fail fast with a RuntimeException; env may be null, which is
        // treated the same as Test.
        if(context == null || appid == null){
            throw new RuntimeException("context or appid is null");
        }
        this.env = env;
        // Any env other than null and Test, for example Oversea, selects ServerConfig(false).
        if(env != null && env != RTV.Env.Test){
            this.serverConfig = new ServerConfig(false);
        }else{
            this.serverConfig = new ServerConfig(true);
        }
        this.appId = appid;
        this.appContext = context.getApplicationContext();

        // Each helper is built only when missing, so a second init keeps the existing speech
        // client, recorder and players even if env or appId changed.
        if (speechApi == null) {
            speechApi = new SpeechDiscernClient(serverConfig, this.appId, "0");
        }

        if (recordManager == null) {
            recordManager = new YayaRecorder();
        }

        if (playManager == null) {
            playManager = new AudioPlayer();
        }

        // The playback thread is started here; after destroy has set it to null, the next init
        // creates and starts a fresh one.
        if (player == null) {
            player = new VoicePlayer(playManager);
            player.start();
        }
        // The native library is loaded before the login listener is registered, so it is in place
        // before onLoginSuccess can call YvToolInit.
        loadYayaLibrary(context);
        // From now on each login calls onLoginSuccess, which is where the native tool is first
        // initialised.
        YayaRTV.getInstance().setOnLoginSuccessListener(this);

        // Cleared only after setup, so recordings that finish from here on deliver their results
        // again.
        destroyed = false;

        // Points VoiceFileCache at the same directory where startPlayVoiceByUrl stores downloaded
        // files, so the cache limit set by setMaxVoiceCacheSize covers them.
        VoiceFileCache.getInstance().loadDirectory(new File(serverConfig.getCachePath(appContext)));
    }

    /**
     * Tries the system library search path first and then the app's data directory; for a dataDir
     * of /data/data/pkg the fallback is /data/data/pkg/lib/libYayaFileTransfer.so. If both
     * attempts fail the method returns without reporting anything.
     */
    private void loadYayaLibrary(Context context) {
        MLog.d(TAG, "loadYayaLibrary");
        if(context == null){
            MLog.e(TAG, "loadYayaLibrary context is null");
            return ;
        }
        // 加载YayaFileTransfer
        String pkgName = context.getApplicationInfo().dataDir + "/lib";
        // loadLibrary maps the bare name to libYayaFileTransfer.so in the app's native library
        // path.
        try {
            System.loadLibrary("YayaFileTransfer");
        } catch (UnsatisfiedLinkError e) {
            try {
                System.load(pkgName + "/lib" + "YayaFileTransfer" + ".so");
            } catch (UnsatisfiedLinkError ex) {

            }
        }
    }

    /**
     * Runs on every login. A recording still in progress is stopped first; the native tool is
     * initialised only when toolInitialized is false, that is, on the first login since the
     * process started or since destroy; the ticket is stored every time.
     */
    public void onLoginSuccess(Long fenberixId, String yvTicket) {
        MLog.d(TAG, "onLoginSuccess");
        if (YayaRecorder.recording.get() && recordManager != null) {
            recordManager.stopRecord();
        }

        if (!toolInitialized) {
            // A null id becomes -1 so the native call still receives a number.
            if(fenberixId == null) {
                fenberixId = -1L;
                MLog.e(TAG, "fenberixId is null");
            }
            this.fenberixId = fenberixId;
            // Long.valueOf throws NumberFormatException if appId is not numeric; the last argument
            // is 1 only for the Oversea environment and 0 otherwise, including null.
            YvNative.YvToolInit(Long.valueOf(appId), this.fenberixId, "/mnt/sdcard", 0,
                    env != null && env == RTV.Env.Oversea ? 1 : 0);
            MLog.d(TAG, "YvToolInit");
            toolInitialized = true;
        }

        // Stored on every login, even when the native tool was already initialised earlier.
        loginInfo = yvTicket;
    }

    /**
     * Latest ticket from onLoginSuccess; this class only writes it.
     */
    private String loginInfo;

    /**
     * 销毁方法
     */
    @Override
    public void destroy() {
        // destroyed is set before the recorder is stopped, so an onRecordFinish triggered by this
        // stop returns early without calling the listener or uploading.
        destroyed = true;
        if (recordManager != null) {
            recordManager.stopRecord();
        }
        if (playManager != null) {
            playManager.stop();
        }
        // With player null, isPlaying, startPlayVoice and stopPlayVoice all return false until the
        // next init.
        if (player != null) {
            player.stop();
            player = null;
        }
        // After the release toolInitialized is cleared, so the next login runs YvToolInit again.
        YvNative.YvToolRelease();
        MLog.d(TAG, "YvToolRelease");
        toolInitialized = false;

        // Drops the listeners registered with the dispatcher, including any upload result handlers
        // added for event 1 that have not fired yet.
        MessageEventDispatcher.getInstance().clearListeners();
    }

    /**
     * 是否正在录音
     *
     * @return
     */
    @Override
    public boolean isRecording() {
        // Follows the recorder callbacks, so it turns true only when onRecordStart runs, not when
        // startVoiceRecord returns.
        return recording;
    }

    @Override
    public boolean isPlaying() {
        // Also false after destroy, because player is then null.
        return player != null && player.isPlaying();
    }

    // ticks every second and stops recording once the deadline has passed
    Handler handler = new Handler(Looper.getMainLooper()) {
        // Each tick reschedules itself at most one second ahead, so the last wait ends right at
        // the deadline; with 2 400 ms left it waits 1 000, then 1 000, then 400 ms, and that tick
        // finds nothing left and stops the recorder. The message code is ignored.
        @Override
        public void handleMessage(Message msg) {
            long remaining = recordDeadline - System.currentTimeMillis();

            // When finish or exception has already set the deadline to now, the tick lands here
            // with recording false and the chain ends without another stop.
            if(remaining <= 0){
                if(recording){
                    stopVoiceRecord();
                }
            }else {
                if (remaining < 1000) {
                    sendMessageDelayed(obtainMessage(1), remaining);
                } else {
                    sendMessageDelayed(obtainMessage(1), 1000);
                }
            }
        }
    };

    /**
     * 开始语音录音
     *
     * @param filePath     存储路径
     * @param recordListener 录音监听器
     * @return boolean 是否成功
     */
    @Override
    public boolean startVoiceRecord(final String filePath,
                                    final RecordListener recordListener) {
        // The two-argument form records in upload mode, which streams pieces to the native tool
        // while recording.
        return startVoiceRecord(filePath, RECORD_MODE_UPLOAD, recordListener);
    }

    @Override
    public boolean startVoiceRecord(final String filePath, final int mode, final RecordListener recordListener)
    {
        // Any playback is stopped first so recording and playback never run at the same time.
        stopPlayVoice();
        if (filePath == null) {
            MLog.e(TAG, "filePath is null");
            if (recordListener != null) {
                recordListener.onRecordException(RecordListener.FILE_NOT_FOUND_EXCEPTION, "filePath is null");
            }
            return false;
        }

        // Only the default, upload and upload-discern modes pass; anything else is reported as
        // RECORD_MODE_EXCEPTION and the method returns false without touching the recorder.
        if(mode != RECORD_MODE_DEFAULT && mode != RECORD_MODE_UPLOAD && mode != RECORD_MODE_UPLOAD_DISCERN){
            MLog.w(TAG, "mode error");
            if (recordListener != null) {
                recordListener.onRecordException(RecordListener.RECORD_MODE_EXCEPTION, "mode error");
            }
            return false;
        }

        MLog.d(TAG, "record mode:"+mode);
        // The returned value is the recorder's own result; start, data, finish and exception reach
        // this class later through the RecordCallback below.
        return recordManager.startRecord(filePath, new RecordCallback() {
            @Override
            public void onRecordData(byte[] data) {
                // Chunks arriving before onRecordStart, after a failed batch, or in default mode
                // are not buffered.
                if (recording && !uploadFailed) {

                    if( mode == RECORD_MODE_UPLOAD || mode == RECORD_MODE_UPLOAD_DISCERN){
                        voiceBuffer.add(data);
                        // Thirty chunks make one piece; with 320-byte chunks that is 9 600 bytes.
                        // The discern argument is 1 only in upload-discern mode and finished is 0
                        // because more pieces follow.
                        if (voiceBuffer.size() >= 30) {
                            byte[] bytes = concatBytes(voiceBuffer);
                            voiceBuffer.clear();
                            int ret = -1;
                            if (mode == RECORD_MODE_UPLOAD) {
                                ret = uploadPiece(bytes, bytes.length, 0, 0);
                            } else if (mode == RECORD_MODE_UPLOAD_DISCERN) {
                                ret = uploadPiece(bytes, bytes.length, 1, 0);
                            }
                            // Result 10000 re-runs YvToolInit and recording carries on with the
                            // next batch; this batch is not resent. Any other non-zero result
                            // marks the upload as failed and stops recording.
                            if (ret != 0) {
                                if (ret == 10000) {
                                    YvNative.YvToolInit(Long.valueOf(appId), fenberixId, "/mnt/sdcard", 0,
                                            env != null && env == RTV.Env.Oversea ? 1 : 0);
                                } else {
                                    uploadFailed = true;
                                    // onRecordFinish then sees uploadFailed and reports -104
                                    // through the listener instead of sending a final piece.
                                    stopVoiceRecord();
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onRecordException(int rstCode, String errMsg) {
                MLog.d(TAG, "onRecordException " + rstCode);
                // Setting recording false and the deadline to now makes the next handler tick end
                // its chain.
                recording = false;
                if (recordListener != null) {
                    recordListener.onRecordException(rstCode, errMsg);
                }
                recordDeadline = System.currentTimeMillis();
            }

            @Override
            public void onRecordStart() {
                MLog.d(TAG, "onRecordStart");
                // The deadline is set before the first tick is sent, so handleMessage sees the
                // full 60 seconds ahead.
                recording = true;
                recordDeadline = System.currentTimeMillis() + MAX_TIME;
                handler.sendEmptyMessage(1);
                if (recordListener != null) {
                    recordListener.onRecordStart();
                }

                // A new session id and an empty buffer are set before any chunk of this recording
                // is stored, so every piece of it shares one id and no chunk from an earlier
                // recording leaks in.
                sessionId = String.valueOf(System.currentTimeMillis());
                voiceBuffer.clear();
                uploadFailed = false;
            }

            @Override
            public void onRecordFinish(String rstfilePath, long duration) {
                MLog.d(TAG, "onRecordFinish");
                // Cleared before the destroyed check so the handler stops ticking even after
                // destroy.
                recording = false;
                recordDeadline = System.currentTimeMillis();

                if (destroyed) return;

                // Default mode hands only the file path and duration to the listener, with the
                // last two arguments null; in the upload modes a failed batch is reported with
                // code -104.
                if (recordListener != null && mode == RECORD_MODE_DEFAULT) {
                    recordListener.onRecordFinish(rstfilePath, duration, null, null);
                } else if (recordListener != null && uploadFailed) {
                    recordListener.onRecordException(-104, "\u5206\u7247\u4e0a\u4f20\u5931\u8d25,\u505c\u6b62\u5f55\u97f3,\u8bf7\u68c0\u67e5\u7f51\u7edc\u662f\u5426\u8fde\u63a5!");
                } else {
                    YvNative.setMode(mode); //设置语音上传方式
                    // The result handler for event 1 is registered before the final piece is sent,
                    // so it is in place when the upload result comes back. Mode 1 never reaches
                    // here; modes 2 and 3 pass 0 or 1 as the discern argument.
                    MessageEventDispatcher.getInstance().addListener(1,
                            new RecordFinishHandler(YayaLiteIM.this, recordListener, mode, rstfilePath, duration));

                    // The leftover chunks, fewer than 30, form the final piece, and it is sent
                    // with finished 1 even when the buffer is empty; for example 45 chunks go as
                    // 30 during recording and 15 here.
                    byte[] bytes = concatBytes(voiceBuffer);
                    if (mode == RECORD_MODE_UPLOAD) {
                        uploadPiece(bytes, bytes.length, 0, 1);
                    } else if (mode == RECORD_MODE_UPLOAD_DISCERN) {
                        uploadPiece(bytes, bytes.length, 1, 1);
                    }

                    // Also emptied in onRecordStart; clearing here keeps the sent chunks from
                    // lingering until the next recording.
                    voiceBuffer.clear();
                }
            }
        });
    }

    /**
     * Returns the native result. Callers treat 0 as success and 10000 as a signal to re-run
     * YvToolInit. discern and finished are passed through unchanged.
     */
    final int uploadPiece(byte[] bytes, int length, int discern, int finished) {
        // finished == 0 ,不结束语音上传
        // finished == 1 ,结束语音上传
        return YvNative.YvToolUpload(sessionId, bytes, length, discern, finished);
    }

    /**
     * Two passes: the first sums the lengths to size the result, the second copies each array at a
     * running offset. Arrays of 3 and 5 bytes give an 8-byte result with the second copied from
     * offset 3; an empty list gives a zero-length array.
     */
    private byte[] concatBytes(List<byte[]> bufs) {
        int size = bufs.size();

        int[] lens = new int[size];
        int sumLen = 0;

        for (int i = 0; i < size; i++) {
            lens[i] = bufs.get(i).length;
            sumLen += lens[i];
        }

        byte[] bytes = new byte[sumLen];

        int pos = 0;
        for (int i = 0; i < size; i++) {
            System.arraycopy(bufs.get(i), 0, bytes, pos, lens[i]);
            pos += lens[i];
        }

        return bytes;
    }

    /**
     * 停止语音录音
     *
     * @return boolean 是否成功
     */
    @Override
    public boolean stopVoiceRecord() {
        // Returns the recorder's result; the final upload, if any, happens in onRecordFinish when
        // the recorder reports the end.
        return recordManager.stopRecord();
    }

    /**
     * 开始语音播放
     *
     * @param filePath     播放地址
     * @param playListener 播放监听器
     * @return boolean 是否成功
     */
    @Override
    public boolean startPlayVoice(String filePath,
                                  final PlayListener playListener) {
        // An empty path and a missing file are both reported through the listener as
        // PLAY_FILE_PATH_NOT_FOUND_EXCEPTION and return false before the player is touched.
        if (TextUtils.isEmpty(filePath)) {
            MLog.e(TAG, "filePath is null");
            if (playListener != null) {
                playListener.onPlayException(PlayListener.PLAY_FILE_PATH_NOT_FOUND_EXCEPTION,"filePath is null");
            }
            return false;
        }

        File file = new File(filePath);
        if (!file.exists()) {
            if (playListener != null) {
                playListener.onPlayException(PlayListener.PLAY_FILE_PATH_NOT_FOUND_EXCEPTION, "file not found");
            }
            return false;
        }

        if (player != null) {
            // Each call installs a new callback on the shared player, which forwards start,
            // completion and failure to this call's listener.
            player.setCallback(new VoicePlayer.PlaybackCallback() {
                @Override
                public void onStarted(String fileName) {
                    if (playListener != null) {
                        playListener.onPlayStart();
                    }
                }

                @Override
                public void onCompleted(String fileName) {
                    if (playListener != null) {
                        playListener.onPlayComplete();
                    }
                }

                @Override
                public void onFailed(int errorCode, String msg, String fileName) {
                    if (playListener != null) {
                        playListener.onPlayException(errorCode, msg);
                    }
                }

            });
            // Returns the player's own result; start, completion and failure arrive later through
            // the callback above.
            return player.play(filePath);
        }

        // Reached only when destroy has cleared the player.
        return false;
    }

    /**
     * 通过url地址开始语音播放
     */
    @Override
    public void startPlayVoiceByUrl(final String url, final String md5, final PlayListener listener) {
        // Validates the url, derives a cache file name from its last path segment, plays a cached
        // copy if allowed, and otherwise downloads to the cache before playing.
        if (TextUtils.isEmpty(url)) {
            MLog.e(TAG, "url is null");
            if (listener != null) listener.onPlayException(PlayListener.PLAY_EXCEPTION, "url is null");
            return;
        }
        if (!url.contains("/")) {
            if (listener != null) listener.onPlayException(PlayListener.PLAY_EXCEPTION, "url is error-1");
            return;
        }
        int lastIndexOf = url.lastIndexOf("/");
        if (lastIndexOf < 0) {
            if (listener != null) listener.onPlayException(PlayListener.PLAY_EXCEPTION, "url is error-2");
            return;
        }
        String fileName = url.substring(lastIndexOf);
        if (fileName == null || !fileName.endsWith(".amr")) {
            if (listener != null) listener.onPlayException(PlayListener.PLAY_EXCEPTION, "url is error-3");
            return;
        }
        final String path = serverConfig.getCachePath(appContext) + fileName;
        MLog.d(TAG, path);
        File file = new File(path);
        if (file.exists()) {
            // Without an md5 any cached file with that name is played as it is.
            if (TextUtils.isEmpty(md5)) {
                startPlayVoice(path, listener);
                return;
            }
            boolean match = false;
            // A read failure leaves match false, so the cached file is deleted and downloaded
            // again below.
            try {
                match = FileUtil.md5Check(md5, file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            if (match) {
                startPlayVoice(path, listener);
                return;
            } else {
                file.delete();
            }
        }
        // The download writes to the same cache path; success plays the file and registers it with
        // VoiceFileCache, failure removes any partial file and reports the error.
        DownLoadUtil.downLoadVoiceToFile(url, path, new DownLoadUtil.DownLoadVoiceFileCallBack() {
            @Override
            public void DownLoadSuccess(String savePath) {
                // The file is registered with the cache after playback has been started; the
                // boolean from startPlayVoice is not checked.
                if (TextUtils.isEmpty(md5)) {
                    startPlayVoice(savePath, listener);//播放
                    VoiceFileCache.getInstance().addFile(savePath);
                } else {
                    File pathFile = new File(savePath);
                    boolean match = false;
                    try {
                        match = FileUtil.md5Check(md5, pathFile);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    if (match) {
                        startPlayVoice(savePath, listener);//播放
                        VoiceFileCache.getInstance().addFile(savePath);
                    } else {
                        // A download whose md5 does not match is deleted and reported as "MD5
                        // check fail"; it is not retried.
                        pathFile.delete();
                        if (listener != null) {
                            listener.onPlayException(PlayListener.PLAY_EXCEPTION, "MD5 check fail");
                        }
                    }
                }
            }

            @Override
            public void DownLoadFail(String savePath, String errMsg) {
                File pathFile = new File(savePath);
                if (pathFile.exists()) {
                    if (!pathFile.delete())
                        MLog.d(TAG, "DownLoadFail:Don't delete file:" + pathFile.getAbsolutePath());
                }
                if (listener != null) {
                    listener.onPlayException(PlayListener.PLAY_EXCEPTION, "DownLoad Fail");
                }
            }
        });
    }

    /**
     * 停止语音播放
     *
     * @return boolean 是否成功
     */
    @Override
    public boolean stopPlayVoice() {
        // Returns false once destroy has cleared the player.
        if (player != null) {
            return player.stopPlayback();
        }
        return false;
    }

    @Override
    public void uploadVoiceMessage(final String filePath,
                                   final UploadVoiceMessageCallback uploadVoiceMessageCallback) {
        // Throws a RuntimeException before init and a NullPointerException for an empty path; the
        // other outcomes reach the callback.
        checkInitialized();
        MLog.d(TAG, "upload Voice file: " + filePath);
        if (StringUtils.isEmpty(filePath)) {
            throw new NullPointerException("null file path");
        }

        if (Patterns.WEB_URL.matcher(filePath).matches()
                && filePath.endsWith(".amr")) {
            MLog.d(TAG, "uploadVoiceMessage: filePath is url");
            if (uploadVoiceMessageCallback != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        UploadFileRespInfo result = new UploadFileRespInfo();
                        result.setFile_id(filePath);
                        uploadVoiceMessageCallback.onUploadVoiceMessageSuccess(result);
                    }
                });
            }
            return;
        }

        // A missing local file is also reported through the main thread rather than inside this
        // call.
        File file = new File(filePath);
        if (!file.exists()) {
            if (uploadVoiceMessageCallback != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        uploadVoiceMessageCallback.onUploadVoiceMessageFail(
                                UploadVoiceMessageCallback.FILE_NOT_FOUND_EXCEPTION, "file not found");
                    }
                });
            }
            return;
        }

        // The actual upload runs on the executor; its success is delivered by the result handler
        // registered there.
        uploadVoiceFileAsync(filePath, uploadVoiceMessageCallback);
    }

    // upload a voice file to the server piece by piece
    private void uploadVoiceFileAsync(final String filePath, final UploadVoiceMessageCallback uploadVoiceMessageCallback) {
        // The read-and-send loop runs on an executor thread; success reaches the caller through
        // UploadResultHandler when the native tool raises event 1, while failures found here are
        // posted to the main thread.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                File file = new File(filePath);
                FileInputStream inputStream = null;
                try {
                    inputStream = new FileInputStream(file);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (uploadVoiceMessageCallback != null) {
                                uploadVoiceMessageCallback.onUploadVoiceMessageFail(
                                        UploadVoiceMessageCallback.FILE_NOT_FOUND_EXCEPTION, e.getMessage());
                            }
                        }
                    });
                    return;
                }
                if(inputStream == null){
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (uploadVoiceMessageCallback != null) {
                                uploadVoiceMessageCallback.onUploadVoiceMessageFail(
                                        UploadVoiceMessageCallback.FILE_NOT_FOUND_EXCEPTION, "file not found");
                            }
                        }
                    });
                    return;
                }

                // Mode and result handler are set before the first piece leaves, so the handler is
                // already registered when the native tool reports the result of the final piece.
                YvNative.setMode(RECORD_MODE_UPLOAD);
                MessageEventDispatcher.getInstance().addListener(1,
                        new UploadResultHandler(YayaLiteIM.this, uploadVoiceMessageCallback));

                // Pieces of this file are sent under this id; the field is the same one recordings
                // use.
                sessionId = String.valueOf(System.currentTimeMillis());

                // Example: a 2 500-byte file gives total 3, reads of 1 024, 1 024 and 452 bytes,
                // and only the third read, where upload equals total, is sent with finished 1.
                int bufSize = 1024;
                int total = pieceCount(file, bufSize);
                int upload = 0;
                byte[] buffer = new byte[bufSize];
                int bytesRead = 0;
                boolean firstPiece = false;
                try {

                    while ((bytesRead = inputStream.read(buffer)) != -1) {
                        upload++;
                        byte[] bs;
                        // The first read sends bytesRead - 6 bytes, so a full first buffer sends 1
                        // 018 bytes; every later read is sent whole.
                        if(!firstPiece) {
                            // skip the first 6 bytes (file header)
                            bs = new byte[bytesRead - 6];
                            System.arraycopy(buffer, 6, bs, 0, bytesRead - 6);
                            firstPiece = true;
                        }else{
                            bs = new byte[bytesRead];
                            System.arraycopy(buffer, 0, bs, 0, bytesRead);
                        }

                        int ret;
                        // finished is 1 only when the running count reaches the total worked out
                        // from the file length, which matches the number of full-buffer reads.
                        if (upload != total) {
                            ret = uploadPiece(bs, bs.length, 0, 0);
                        } else {
                            ret = uploadPiece(bs, bs.length, 0, 1);
                        }

                        // 10000 re-runs YvToolInit and the loop goes on with the next piece; any
                        // other non-zero result posts PIECE_UPLOAD_EXCEPTION and leaves the loop,
                        // and the result handler registered above is not removed here.
                        if (ret != 0) {
                            MLog.e(TAG, "piece upload result:" + ret);
                            if (ret == 10000) {
                                YvNative.YvToolInit(Long.valueOf(appId), fenberixId, "/mnt/sdcard", 0,
                                        env != null && env == RTV.Env.Oversea ? 1 : 0);
                            } else {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (uploadVoiceMessageCallback != null) {
                                            uploadVoiceMessageCallback.onUploadVoiceMessageFail(
                                                    UploadVoiceMessageCallback.PIECE_UPLOAD_EXCEPTION,
                                                    "piece upload fail");
                                        }
                                    }
                                });
                                break;
                            }
                        }
                    }

                    MLog.d(TAG, "total:" + total + "  upload:" + upload);

                } catch (IOException e) {
                    // A read error posts READ_DATA_EXCEPTION; the finally block then closes the
                    // stream, which is opened on every path that reaches this try.
                    e.printStackTrace();

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (uploadVoiceMessageCallback != null) {
                                uploadVoiceMessageCallback.onUploadVoiceMessageFail(
                                        UploadVoiceMessageCallback.READ_DATA_EXCEPTION,
                                        "read data excepiton");
                            }
                        }
                    });
                }finally {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    // get pieces count to upload
    private int pieceCount(File file, int bufSize) {
        // Ceiling division: a 2 500-byte file gives 2 with remainder 452, so 3 pieces; an exact 2
        // 048 gives 2, and an empty file gives 0.
        int total = (int) (file.length() / bufSize);
        if (file.length() % bufSize != 0) {
            total++;
        }
        return total;
    }

    @Override
    public void uploadAndSendVoiceMessage(final String filePath, final long voiceDuration,
                                   final UploadAndSendVoiceMessageCallBack uploadAndSendVoiceMessageCallBack) {

        // The md5 of the local file is worked out first and becomes the message's expand value; a
        // missing file is reported at once through onSendFail, and a null md5 becomes an empty
        // string.
        String md5 = null;
        try {
            md5 = FileUtil.getMd5ByFile(new File(filePath));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            if (uploadAndSendVoiceMessageCallBack != null) {
                uploadAndSendVoiceMessageCallBack.onSendFail("file not found exception");
            }
            return;
        }
        if (md5 == null) {
            md5 = "";
        }

        final String expand = md5;

        // After a successful upload the file id is sent as a voice message and the caller gets a
        // VoiceMessage built locally with the login id, the current time and the md5.
        uploadVoiceMessage(filePath, new UploadVoiceMessageCallback() {
            @Override
            public void onUploadVoiceMessageFail(int resultCode, String msg) {
                if (uploadAndSendVoiceMessageCallBack != null) {
                    uploadAndSendVoiceMessageCallBack.onSendFail(msg);
                }
            }

            @Override
            public void onUploadVoiceMessageSuccess(UploadFileRespInfo info) {
                if (info != null && info.getFile_id() != null) {
                    String voiceUrl = info.getFile_id();
                    // A file id that is not an existing local path makes sendVoiceMessage send it
                    // straight away; no callback is given, so its own result is not observed.
                    sendVoiceMessage(voiceUrl, voiceDuration, expand, null);
                    if (uploadAndSendVoiceMessageCallBack != null) {
                        VoiceMessage voiceMessage = new VoiceMessage();
                        voiceMessage.setFenberixId(fenberixId);
                        voiceMessage.setFileUrl(voiceUrl);
                        voiceMessage.setDuration(voiceDuration);
                        voiceMessage.setTime(System.currentTimeMillis());
                        voiceMessage.setExpand(expand);
                        uploadAndSendVoiceMessageCallBack.onSendSuccess(voiceMessage);
                    }
                } else {
                    if (uploadAndSendVoiceMessageCallBack != null) {
                        uploadAndSendVoiceMessageCallBack.onSendFail("url is null");
                    }
                }
            }
        });
    }

    @Override
    public void uploadAndSendRichMessage(final String filePath, final long voiceDuration,
                                  final UploadAndSendRichMessageCallBack uploadAndSendRichMessageCallBack) {
        // Same md5 step as the voice variant; the flow is speech recognition first, then upload,
        // then a rich message that carries the recognised text with the voice file id.
        String md5 = null;
        try {
            md5 = FileUtil.getMd5ByFile(new File(filePath));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            if (uploadAndSendRichMessageCallBack != null) {
                uploadAndSendRichMessageCallBack.onSendFail("file not found exception");
            }
            return;
        }
        if (md5 == null) {
            md5 = "";
        }

        final String expand = md5;

        // Recognition uses Chinese, simplified characters and six-hour retention, which the code
        // helpers turn into "zh", "0" and "9".
        speechDiscern(LANGUAGE.Chinese, TYPE.SimplifiedChinese, filePath, DURATION.SixHour,
                new SpeechDiscernCallback() {
                    @Override
                    public void onSpeechDiscernFail(int resultCode, String msg) {
                        if (uploadAndSendRichMessageCallBack != null) {
                            uploadAndSendRichMessageCallBack.onSendFail(msg);
                        }
                    }

                    @Override
                    public void onSpeechDiscernSuccess(final SpeechDiscernResp resp) {
                        // The upload starts only after recognition has succeeded, so a recognition
                        // failure leaves the file un-uploaded.
                        uploadVoiceMessage(filePath, new UploadVoiceMessageCallback() {
                            @Override
                            public void onUploadVoiceMessageFail(int resultCode, String msg) {
                                if (uploadAndSendRichMessageCallBack != null) {
                                    uploadAndSendRichMessageCallBack.onSendFail(msg);
                                }
                            }

                            @Override
                            public void onUploadVoiceMessageSuccess(UploadFileRespInfo info) {
                                if (info != null && info.getFile_id() != null) {
                                    String voiceUrl = info.getFile_id();
                                    String msg = resp.getContent();
                                    sendRichMessage(msg, voiceUrl, voiceDuration, expand, null);
                                    if (uploadAndSendRichMessageCallBack != null) {
                                        RichMessage richMessage = new RichMessage();
                                        richMessage.setFenberixId(fenberixId);
                                        richMessage.setFileUrl(voiceUrl);
                                        richMessage.setDuration(voiceDuration);
                                        richMessage.setText(msg);
                                        richMessage.setTime(System.currentTimeMillis());
                                        richMessage.setExpand(expand);
                                        uploadAndSendRichMessageCallBack.onSendSuccess(richMessage);
                                    }
                                } else {
                                    if (uploadAndSendRichMessageCallBack != null) {
                                        uploadAndSendRichMessageCallBack.onSendFail("url is null");
                                    }
                                }
                            }
                        });
                    }
                });
    }

    @Override
    public void sendTextMessage(String text, String expand, SendTextMessageCallBack sendTextMessageCallBack) {
        // One response object is filled either for the null-text case or for success; success is
        // reported right after the text is handed to YayaRTV, without waiting for any delivery
        // result.
        SendTextMessageResp resp = new SendTextMessageResp();

        if (text == null && sendTextMessageCallBack != null) {
            MLog.d(TAG, "text is null");
            resp.setResult(SendTextMessageCallBack.RESULT_TEXT_NULL);
            resp.setExpand(expand);
            resp.setMsg("text is null");
            sendTextMessageCallBack.onSendTextMessage(resp);
            return;
        }

        // A null expand is replaced by an empty string both in what is sent and in the response.
        if (expand == null) {
            MLog.d(TAG, "expand is null");
            expand = "";
        }

        YayaRTV.getInstance().sendTextMessage(text, expand);

        if (sendTextMessageCallBack != null) {
            resp.setResult(SendTextMessageCallBack.RESULT_SUCCESS);
            resp.setText(text);
            resp.setExpand(expand);
            resp.setMsg("\u53d1\u9001\u6210\u529f");
            sendTextMessageCallBack.onSendTextMessage(resp);
        }
    }

    /**
     * url may be a local file or an uploaded file id: an existing local file is uploaded first and
     * its id sent, anything else is sent as given; success is reported once the SDK call returns.
     */
    @Override
    public void sendVoiceMessage(final String url, final long length, final String expand, final SendVoiceMessageCallBack sendVoiceMessageCallBack) {
        final SendVoiceMessageResp resp = new SendVoiceMessageResp();

        if (url == null && sendVoiceMessageCallBack != null) {
            MLog.d(TAG, "url is null");
            resp.setVoiceDuration(length);
            resp.setVoiceUrl(url);
            resp.setResult(SendVoiceMessageCallBack.RESULT_URL_NULL);
            resp.setExpand(expand);
            resp.setMsg("file path is null");
            sendVoiceMessageCallBack.onSendVoiceMessage(resp);
            return;
        }
        File file = new File(url);

        if (file.exists()) {
            MLog.d(TAG, "url is file path");
            uploadVoiceMessage(url, new UploadVoiceMessageCallback() {
                @Override
                public void onUploadVoiceMessageFail(int resultCode, String msg) {
                    if (sendVoiceMessageCallBack != null) {
                        resp.setVoiceDuration(length);
                        resp.setVoiceUrl(url);
                        resp.setResult(SendVoiceMessageCallBack.RESULT_UPLOAD_FAIL);
                        resp.setExpand(expand);
                        resp.setMsg(msg);
                        sendVoiceMessageCallBack.onSendVoiceMessage(resp);
                    }
                }

                @Override
                public void onUploadVoiceMessageSuccess(UploadFileRespInfo info) {
                    if (info != null && info.getFile_id() != null) {
                        StringBuilder message = new StringBuilder();
                        message.append("01");
                        message.append("|");
                        message.append(info.getFile_id());
                        message.append("|");
                        message.append(length);
                        message.append("|");
                        YayaRTV.getInstance().sendVoiceMessage(message.toString(), expand);
                        if (sendVoiceMessageCallBack != null) {
                            resp.setVoiceDuration(length);
                            resp.setVoiceUrl(info.getFile_id());
                            resp.setResult(SendVoiceMessageCallBack.RESULT_SUCCESS);
                            resp.setExpand(expand);
                            resp.setMsg("\u53d1\u9001\u6210\u529f");
                            sendVoiceMessageCallBack.onSendVoiceMessage(resp);
                        }
                    }
                }
            });
        } else {
            // Same "01|url|length|" form, built from the url as given.
            StringBuilder message = new StringBuilder();
            message.append("01");
            message.append("|");
            message.append(url);
            message.append("|");
            message.append(length);
            message.append("|");
            YayaRTV.getInstance().sendVoiceMessage(message.toString(), expand);
            if (sendVoiceMessageCallBack != null) {
                resp.setVoiceDuration(length);
                resp.setVoiceUrl(url);
                resp.setResult(SendVoiceMessageCallBack.RESULT_SUCCESS);
                resp.setExpand(expand);
                resp.setMsg("\u53d1\u9001\u6210\u529f");
                sendVoiceMessageCallBack.onSendVoiceMessage(resp);
            }
        }
    }

    @Override
    public void sendRichMessage(final String text, final String url, final long length,
                                final String expand, final SendRichMessageCallBack sendRichMessageCallBack) {
        // Order of checks: null url, then a negative length clamped to 0, then null text, then a
        // null expand replaced by an empty string.
        final SendRichMessageResp resp = new SendRichMessageResp();
        if (url == null && sendRichMessageCallBack != null) {
            MLog.d(TAG, "url is null");
            resp.setVoiceDuration(length);
            resp.setVoiceUrl(url);
            resp.setResult(SendRichMessageCallBack.RESULT_URL_NULL);
            resp.setExpand(expand);
            resp.setMsg("file path is null");
            resp.setText(text);
            sendRichMessageCallBack.onSendRichMessage(resp);
            return;
        }

        long duration = length;
        // A length of -3 is sent and reported as 0; the null-url response above still carries the
        // raw length because it is built before this step.
        if (length < 0) {
            MLog.d(TAG, "length is < 0");
            duration = 0;
        }

        if (text == null && sendRichMessageCallBack != null) {
            MLog.d(TAG, "text is null");
            resp.setVoiceDuration(duration);
            resp.setVoiceUrl(url);
            resp.setResult(SendRichMessageCallBack.RESULT_TEXT_NULL);
            resp.setExpand(expand);
            resp.setMsg("text is null");
            resp.setText(text);
            sendRichMessageCallBack.onSendRichMessage(resp);
            return;
        }

        String localExpand = expand;
        if (expand == null) {
            MLog.d(TAG, "expand is null");
            localExpand = "";
        }
        // Same split as sendVoiceMessage: an existing local file is uploaded first, anything else
        // is sent as given.
        File file = new File(url);

        if (file.exists()) {
            MLog.d(TAG, "url is file path");

            final long finalDuration = duration;
            final String finalExpand = localExpand;
            uploadVoiceMessage(url, new UploadVoiceMessageCallback() {
                @Override
                public void onUploadVoiceMessageFail(int resultCode, String msg) {
                    if (sendRichMessageCallBack != null) {
                        resp.setVoiceDuration(finalDuration);
                        resp.setVoiceUrl(url);
                        resp.setResult(SendRichMessageCallBack.RESULT_UPLOAD_FAIL);
                        resp.setExpand(finalExpand);
                        resp.setMsg(msg);
                        resp.setText(text);
                        sendRichMessageCallBack.onSendRichMessage(resp);
                    }
                }

                @Override
                public void onUploadVoiceMessageSuccess(UploadFileRespInfo info) {
                    if (info != null &&
                            info.getFile_id() != null) {
                        StringBuilder message = new StringBuilder();
                        message.append("01");
                        message.append("|");
                        message.append(info.getFile_id());
                        message.append("|");
                        message.append(finalDuration);
                        message.append("|");
                        // The text goes as its own argument, and the voice part uses the same
                        // "01|id|duration|" form that getRichMessage parses.
                        YayaRTV.getInstance().sendRichMessage(text, message.toString(), finalExpand);
                        if (sendRichMessageCallBack != null) {
                            resp.setVoiceDuration(finalDuration);
                            resp.setVoiceUrl(info.getFile_id());
                            resp.setResult(SendRichMessageCallBack.RESULT_SUCCESS);
                            resp.setExpand(finalExpand);
                            resp.setMsg("\u53d1\u9001\u6210\u529f");
                            resp.setText(text);
                            sendRichMessageCallBack.onSendRichMessage(resp);
                        }
                    }
                }
            });
        } else {
            StringBuilder message = new StringBuilder();
            message.append("01");
            message.append("|");
            message.append(url);
            message.append("|");
            message.append(duration);
            message.append("|");
            YayaRTV.getInstance().sendRichMessage(text, message.toString(), localExpand);
            if (sendRichMessageCallBack != null) {
                resp.setVoiceDuration(duration);
                resp.setVoiceUrl(url);
                resp.setResult(SendRichMessageCallBack.RESULT_SUCCESS);
                resp.setExpand(localExpand);
                resp.setMsg("\u53d1\u9001\u6210\u529f");
                resp.setText(text);
                sendRichMessageCallBack.onSendRichMessage(resp);
            }
        }
    }

    @Override
    public VoiceMessage getVoiceMessage(TextMessageNotify textMessageNotify) {
        if (textMessageNotify == null) {
            MLog.d(TAG, "TextMessageNotify is null");
            return null;
        }

        if (textMessageNotify.getRichText() == null) {
            MLog.d(TAG, "RichText is null");
            return null;
        }

        String[] richText = textMessageNotify.getRichText().split("\\|");
        // Fewer than three fields or a non-numeric duration both return null rather than throwing.
        if (richText.length < 3) {
            MLog.d(TAG, "RichText format error");
            return null;
        }
        Long duration;
        try {
            duration = Long.valueOf(richText[2]);
        } catch (NumberFormatException e) {
            MLog.d(TAG, "RichText duration error");
            return null;
        }
        VoiceMessage voiceMessage = new VoiceMessage();
        voiceMessage.setRoomId(textMessageNotify.getTroopsId());
        voiceMessage.setFenberixId(textMessageNotify.getFenberixId());
        voiceMessage.setFileUrl(richText[1]);
        voiceMessage.setDuration(duration);
        voiceMessage.setTime(textMessageNotify.getTime());
        voiceMessage.setExpand(textMessageNotify.getExpand());
        return voiceMessage;
    }

    @Override
    public TextMessage getTextMessage(TextMessageNotify textMessageNotify) {
        // Needs only the plain text; any rich text in the notification is ignored.
        if (textMessageNotify == null) {
            MLog.d(TAG, "TextMessageNotify is null");
            return null;
        }

        if (textMessageNotify.getText() == null) {
            MLog.d(TAG, "Text is null");
            return null;
        }
        TextMessage textMessage = new TextMessage();
        textMessage.setRoomId(textMessageNotify.getTroopsId());
        textMessage.setFenberixId(textMessageNotify.getFenberixId());
        textMessage.setText(textMessageNotify.getText());
        textMessage.setTime(textMessageNotify.getTime());
        textMessage.setExpand(textMessageNotify.getExpand());
        return textMessage;
    }

    @Override
    public RichMessage getRichMessage(TextMessageNotify textMessageNotify) {
        // Needs both the plain text and the rich text; the voice part is parsed the same way as in
        // getVoiceMessage.
        if (textMessageNotify == null) {
            MLog.d(TAG, "TextMessageNotify is null");
            return null;
        }

        if (textMessageNotify.getRichText() == null) {
            MLog.d(TAG, "RichText is null");
            return null;
        }

        if (textMessageNotify.getText() == null) {
            MLog.d(TAG, "Text is null");
            return null;
        }
        String[] richText = textMessageNotify.getRichText().split("\\|");
        if (richText.length < 3) {
            MLog.d(TAG, "RichText format error");
            return null;
        }
        Long duration;
        try {
            duration = Long.valueOf(richText[2]);
        } catch (NumberFormatException e) {
            MLog.d(TAG, "RichText duration error");
            return null;
        }
        RichMessage richMessage = new RichMessage();
        richMessage.setText(textMessageNotify.getText());
        richMessage.setRoomId(textMessageNotify.getTroopsId());
        richMessage.setFenberixId(textMessageNotify.getFenberixId());
        richMessage.setFileUrl(richText[1]);
        richMessage.setDuration(duration);
        richMessage.setTime(textMessageNotify.getTime());
        richMessage.setExpand(textMessageNotify.getExpand());
        return richMessage;
    }

    /**
     * Null and any unlisted value both map to "zh".
     */
    private String languageCode(LANGUAGE input){
        String ret = "zh";
        if(input == null){
            ret = "zh";
        }else if(input == LANGUAGE.Chinese){
            ret = "zh";
        }else if(input == LANGUAGE.English){
            ret = "en";
        }else if(input == LANGUAGE.Cantonese){
            ret = "ct";
        }
        return ret;
    }

    /**
     * Null and any unlisted value both map to "0", the same as simplified characters; traditional
     * maps to "1".
     */
    private String typeCode(TYPE input){
        String ret = "0";
        if(input == null){
            ret = "0";
        }else if(input == TYPE.SimplifiedChinese){
            ret = "0";
        }else if(input == TYPE.TraditionalChinese){
            ret = "1";
        }
        return ret;
    }

    /**
     * Permanent through SixHour map to "0" through "9" in order; null and any unlisted value map
     * to "6", the same as OneWeek.
     */
    private String durationCode(DURATION input){
        String ret = "6";
        if(input == null){
            ret = "6";
        }else if(input == DURATION.Permanent){
            ret = "0";
        }else if(input == DURATION.OneYear){
            ret = "1";
        }else if(input == DURATION.SixMonth){
            ret = "2";
        }else if(input == DURATION.ThreeMonth){
            ret = "3";
        }else if(input == DURATION.OneMonth){
            ret = "4";
        }else if(input == DURATION.TwoWeek){
            ret = "5";
        }else if(input == DURATION.OneWeek){
            ret = "6";
        }else if(input == DURATION.ThreeDay){
            ret = "7";
        }else if(input == DURATION.OneDay){
            ret = "8";
        }else if(input == DURATION.SixHour){
            ret = "9";
        }
        return ret;
    }

    /**
     * 语音文件声音提取
     * @param language 说话者语言
     * @param type 字符类型
     * @param filePath 文件路径
     * @param duration 结果保存时间
     * @param callback 结果回调
     */
    @Override
    public void speechDiscern(LANGUAGE language,TYPE type,String filePath,DURATION duration,SpeechDiscernCallback callback){
        // Throws before init; a missing file is reported on the main thread. The request carries
        // the file path and its size in bytes with a duration of 0, and the reply comes back
        // through SpeechDiscernHttpCallback.
        MLog.d(TAG, "speechDiscern filePath=" + filePath);
        checkInitialized();

        File pathFile = new File(filePath);
        if (!pathFile.exists()) {
            if (callback != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSpeechDiscernFail(
                                SpeechDiscernCallback.FILE_NOT_FOUND_EXCEPTION, "Not Found Voice File");
                    }
                });
            }
            return;
        }
        // get user fenberixId
        Long userId = AccountState.getInstance().getFenberixId();
        // The id comes from AccountState, not from the fenberixId field set at login. Without it the
        // callback gets -1 on the main thread.
        if (userId == null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onSpeechDiscernFail(
                            SpeechDiscernCallback.YUNVAID_NULL_EXCEPTION, "fenberixId not authenticated");
                }
            });
            return;
        }
        // Size in bytes, not audio length: a 3 200-byte file gives len 3200.
        long voiceLength = pathFile.length();
        SpeechDiscernReq speechDiscernReq = buildSpeechRequest(userId,languageCode(language),typeCode(type),null,filePath, voiceLength, 0,durationCode(duration));
        speechApi.speechDiscern(speechDiscernReq, new SpeechDiscernHttpCallback(callback, filePath));
    }

    /**
     * 根据URL进行语音文件声音提取
     * @param language 说话者语言
     * @param type 字符类型
     * @param url 文件网络地址
     * @param duration 结果保存时间
     * @param callback 结果回调
     */
    @Override
    public void speechDiscernByUrl(LANGUAGE language,TYPE type,String url,DURATION duration,SpeechDiscernCallback callback){
        // No existence check here; the request carries the url with a null file path, len 0 and
        // duration 0.
        MLog.d(TAG, "speechDiscernByUrl url=" + url);
        checkInitialized();

        // get user fenberixId
        Long userId = AccountState.getInstance().getFenberixId();
        // As in speechDiscern, the id comes from AccountState and its absence is reported as
        // YUNVAID_NULL_EXCEPTION on the main thread.
        if (userId == null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onSpeechDiscernFail(
                            SpeechDiscernCallback.YUNVAID_NULL_EXCEPTION, "fenberixId not authenticated");
                }
            });
            return;
        }
        SpeechDiscernReq speechDiscernReq = buildSpeechRequest(userId,languageCode(language),typeCode(type), url, null, 0, 0,durationCode(duration));
        speechApi.speechDiscern(speechDiscernReq, new SpeechDiscernHttpCallback(callback, url));
    }

    /**
     * Adapts the OkHttp callback to SpeechDiscernCallback and posts every outcome through the
     * main-thread handler, so the caller is never invoked on the network thread.
     */
    private class SpeechDiscernHttpCallback implements Callback {
        SpeechDiscernCallback callback;
        String source;

        SpeechDiscernHttpCallback(SpeechDiscernCallback cb,
                              String source){
            this.callback = cb;
            this.source = source;
        }

        @Override
        public void onFailure(Call call, final IOException e) {
            // A network failure is reported as SPEECH_DISCERN_FAILURE_EXCEPTION with the
            // exception's message.
            MLog.e(TAG, "SpeechDiscernFailure:" + e.getMessage());
            if (callback != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSpeechDiscernFail(
                                SpeechDiscernCallback.SPEECH_DISCERN_FAILURE_EXCEPTION, e.getMessage());
                    }
                });
            }
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            MLog.d(TAG, "discern onResponse");
            // The body is read fully into a string before the response is closed; an empty body is
            // reported as NULL_RESPONSE and JSON that does not parse as ERROR_RESPONSE.
            String json = response.body().string();
            response.close();
            if (TextUtils.isEmpty(json)) {
                if (callback != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSpeechDiscernFail(
                                    SpeechDiscernCallback.SPEECH_DISCERN_NULL_RESPONSE_EXCEPTION, "null response");
                        }
                    });
                }
                return;
            }

            MLog.d(TAG, "onResponse:" + json);
            final SpeechDiscernResp resp = (SpeechDiscernResp) YayaJsonParser.parse(json,SpeechDiscernResp.class);
            if (resp == null) {
                if (callback != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSpeechDiscernFail(
                                    SpeechDiscernCallback.SPEECH_DISCERN_ERROR_RESPONSE_EXCEPTION, "bad response");
                        }
                    });
                }
                return;
            }

            if (callback != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Result 0 means success; any other result code is passed to
                        // onSpeechDiscernFail together with the server's message.
                        if (resp.getResult().longValue() == 0L) {
                            callback.onSpeechDiscernSuccess(resp);
                        } else {
                            callback.onSpeechDiscernFail(resp.getResult().intValue(), resp.getMsg());
                        }
                    }
                });
            }
        }
    }

    @Override
    public void setVolumeNotifyListener(VolumeNotifyListener listener) {
        volumeListener = listener;
    }

    public VolumeNotifyListener getVolumeNotifyListener() {
        return volumeListener;
    }

    /**
     * Format, rate and channel are fixed to amr, 8000 and "1"; empty language, type or expiry fall
     * back to "zh", "0" and "6". The cuid is the Wi-Fi MAC from appContext, and one of url and
     * filePath is normally null.
     */
    private SpeechDiscernReq buildSpeechRequest(long userId, String language, String type, String url,
                                                String filePath,long audioFileLen, long audioDurations,
                                                String discernKeepTime) {
        SpeechDiscernReq req = new SpeechDiscernReq();
        req.setAppId(this.appId);
        req.setFenberixId(userId);
        req.setTextType(TextUtils.isEmpty(type) ? "0" : type);
        req.setFormat("amr");
        req.setRate(8000);
        req.setChannel("1");
        req.setCuid(WifiMacUtil.getWifiMacAddress(appContext));// 用户设备mac地址
        req.setLen(audioFileLen);
        req.setLan(TextUtils.isEmpty(language) ? "zh" : language);// 默认中文
        req.setUrl(url);
        req.setExpires(TextUtils.isEmpty(discernKeepTime) ? "6" : discernKeepTime);
        req.setVoiceFilePath(filePath);
        req.setVoiceDuration(audioDurations);
        return req;
    }

    private void checkInitialized() {
        // appId is set only by init and destroy does not clear it, so the check still passes after
        // destroy.
        if (this.appId == null) {
            throw new RuntimeException("YayaLiteIM not initialized");
        }
    }

    @Override
    public void setMaxVoiceCacheSize(int maxsize) {
        // Passes the limit to the shared cache that holds the downloaded voice files.
        VoiceFileCache.getInstance().setMaxSize(maxsize);
    }
}
