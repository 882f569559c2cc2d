/*
 * Manages one voice session with a realtime speech server over WebRTC. It fetches a short-lived
 * key, builds a peer connection with a local microphone track and an event data channel, posts the
 * SDP offer over HTTP and applies the returned answer. Connect, teardown and reconnect are
 * funnelled onto one background handler thread, so connection fields and the retry runnable are
 * mostly touched from that thread, while EventListener callbacks are posted to the main thread.
 * When the data channel opens, a session.update event is sent, and incoming JSON events are
 * forwarded to the listener. Remote audio is silenced inside WebRTC and routed through a sink into
 * RemoteAudioProcessor, microphone samples drive a smoothed level meter, and failures trigger
 * bounded auto reconnects with growing delays.
 */
package com.lorrizo.tomobox.model.extend.realtime;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;

import com.lorrizo.tomobox.model.bean.EphemeralKey;
import com.lorrizo.tomobox.utils.Logger;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.AudioTrackSink;
import org.webrtc.DataChannel;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RtpTransceiver;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.audio.JavaAudioDeviceModule;

public class RealtimeClient {

    /**
     * Called on the rtc thread at the start of every SDP exchange, including auto reconnects; any
     * exception it throws is reported through onError and leads to a scheduled reconnect.
     */
    public interface EphemeralKeyProvider {
        String getEphemeralKey() throws Exception;
    }

    /**
     * Every method here is invoked through mainHandler, so implementations run on the main thread
     * and may touch UI directly.
     */
    public interface EventListener {
        void onServerEvent(JSONObject event);

        void onConnectionStateChanged(PeerConnection.PeerConnectionState state);

        void onError(Throwable error);
    }

    private static final String TAG = "RealtimeClient";
    /** The system property that names the realtime server's session URL. */
    public static final String SESSION_URL_SETTING = "realtime.url";

    private final Context appContext;
    private final String model;
    private final EphemeralKeyProvider keyProvider;
    private final EventListener eventListener;
    /**
     * When set, this drives both the session.update payload and the defaults of response.create;
     * when null, a fixed fallback session is sent instead.
     */
    private EphemeralKey ephemeralConfig;
    /**
     * Upper bound on consecutive automatic reconnect attempts; the counter resets only on a
     * CONNECTED state or on a user-initiated connect or disconnect.
     */
    private static final int MAX_RETRY = 5;
    /**
     * Kept together with currentRemoteAudioTrack so the exact sink instance can be removed from
     * the exact track it was added to when the track is replaced or the session is torn down.
     */
    private AudioTrackSink remoteAudioSink;
    private AudioTrack currentRemoteAudioTrack;
    /**
     * Replaced on every connect and set to null during teardown, so any reader copies it to a
     * local first and checks for null.
     */
    private RemoteAudioProcessor remoteAudioProcessor;


    // WebRTC 对象
    private PeerConnection peerConnection;
    private PeerConnectionFactory factory;
    private DataChannel dataChannel;
    private AudioSource localAudioSource;
    private AudioTrack localAudioTrack;
    private WebRtcCore core;

    public interface AudioLevelListener {
        /**
         * Invoked directly on the thread that delivers microphone samples, not on the main thread.
         */
        void onAudioLevel(float rms); // 0..1
    }

    public RealtimeClient(Context context,
                          String model,
                          EphemeralKeyProvider keyProvider,
                          EventListener eventListener) {
        // Only the application context is kept, so the client does not hold a reference to a
        // shorter-lived component such as an Activity.
        this.appContext = context.getApplicationContext();
        this.model = model;
        this.keyProvider = keyProvider;
        this.eventListener = eventListener;
    }

    /**
     * Shared by all instances; callTimeout caps the whole SDP POST at 20 seconds, whatever the
     * individual connect, read and write timeouts allow.
     */
    private static final OkHttpClient HTTP = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .callTimeout(20, TimeUnit.SECONDS)
            .build();

    /**
     * The single worker thread that serialises connect, teardown, reconnect and callback handling;
     * it is started lazily by ensureRtcThread.
     */
    private final HandlerThread rtcThread = new HandlerThread("rtc-client", Process.THREAD_PRIORITY_BACKGROUND);
    private Handler rtcHandler;

    /**
     * Counts scheduled reconnect attempts; it is both the index into getRetryDelayMs and the value
     * compared against MAX_RETRY.
     */
    private int retryCount = 0;
    private Runnable retryRunnable;
    private AudioLevelListener audioLevelListener;
    /**
     * Set only by a CONNECTED state and cleared on FAILED, CLOSED or teardown; connectInternal
     * returns early while it is true.
     */
    private volatile boolean connected = false;
    /**
     * A user disconnect sets this to false so that the CLOSED state produced by the teardown does
     * not start a new connection; a user connect turns it back on.
     */
    private volatile boolean allowAutoReconnect = true;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Exponential moving average of the microphone RMS, carried from one sample batch to the next.
     */
    private float smoothedAudioLevel = 0f; // for simple smoothing
    /**
     * Guards against sending session.update more than once per connection; it is cleared on every
     * connect and teardown.
     */
    private boolean sessionConfigured = false;
    /**
     * Remembered so that the fresh RemoteAudioProcessor created on each connect receives the last
     * preset chosen, even one chosen before any connection existed.
     */
    private Integer pendingVoicePreset = null;
    /**
     * The remote audio sink takes a byte array for each PCM frame from this pool and passes it to
     * the processor, avoiding a fresh allocation per frame.
     */
    private final ByteArrayPool bytePool = ByteArrayPool.defaultPool();
    private volatile boolean microphoneEnabled = true; // 麦克风静音控制
    private volatile boolean speakerEnabled = true; // 扬声器静音控制
    /**
     * Raised during teardown so the remote-track handler and the audio sink drop work for a
     * connection that is being released; connectInternal lowers it again.
     */
    private volatile boolean shuttingDown = false;
    /**
     * A HandlerThread can only be started once; after the first call rtcHandler is non-null, so
     * later calls return before start() is reached.
     */
    private void ensureRtcThread() {
        if (rtcHandler != null) return;
        rtcThread.start();
        rtcHandler = new Handler(rtcThread.getLooper());
    }


    // ---------- Public API ----------
    public void setAudioLevelListener(AudioLevelListener l) { this.audioLevelListener = l; }
    public boolean isConnected() { return connected; }

    public void setEphemeralConfig(EphemeralKey config) {
        this.ephemeralConfig = config;
    }
    public EphemeralKey getEphemeralConfig() {
        return ephemeralConfig;
    }
    /**
     * Stores the preset before applying it to the live processor, so it also survives the
     * processor being recreated on reconnect.
     */
    public synchronized void setVoicePreset(int presetId) {

        pendingVoicePreset = presetId;
        RemoteAudioProcessor p = remoteAudioProcessor;
        if (p != null) {
            p.setVoicePreset(presetId);
        }
    }

    public RemoteAudioProcessor getRemoteAudioProcessor() { return remoteAudioProcessor; }

    /**
     * Posting instead of running inline keeps every connect on the rtc thread, ordered after any
     * disconnect posted earlier.
     */
    public void connect() {
        ensureRtcThread();
        rtcHandler.post(() -> connectInternal(true));
    }

    /**
     * Passing true disables auto reconnect and clears pending retries, so the CLOSED state caused
     * by this teardown is not retried.
     */
    public void disconnect() {
        ensureRtcThread();
        rtcHandler.post(() -> internalDisconnect(true));
    }


    // ---------- Core connect logic ----------
    private void connectInternal(boolean fromUser) {

        // Blocking work (key fetch, waiting for the offer, HTTP) must not run on the main thread,
        // so a call from there is re-posted to the rtc thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            ensureRtcThread();
            rtcHandler.post(() -> connectInternal(fromUser));
            return;
        }
        // Prevents a second connect from tearing down a working session.
        if (connected) {
            Logger.d(TAG, "Already connected, skip connectInternal()");
            return;
        }
        // A user-initiated connect starts a fresh retry budget, whereas an auto reconnect keeps
        // counting toward MAX_RETRY.
        if (fromUser) {
            allowAutoReconnect = true;
            retryCount = 0;
            cancelPendingRetry();
        }
        try {
            // Releases any leftover connection first; its disposal tasks are posted to this same
            // thread, so they run after this method returns.
            internalDisconnect(false); // 内部清理，不触发 eventListener
            // internalDisconnect just raised shuttingDown, so it has to be lowered again or the
            // new remote track and sink would ignore all audio.
            shuttingDown = false;
            sessionConfigured = false;
            initCoreIfNeeded();
            // A new processor per connection, because teardown stops the previous one
            // asynchronously and drops the reference.
            remoteAudioProcessor = new RemoteAudioProcessor(bytePool);
            Integer preset = pendingVoicePreset;
            if (preset != null) {
                remoteAudioProcessor.setVoicePreset(preset);
            }
            remoteAudioProcessor.start();
            // The peer connection, local track and data channel have to exist before the offer is
            // created so the SDP describes them.
            createPeerConnection();
            doSdpExchange();
        } catch (Exception e) {
            // Any failure in the chain, such as key fetch, offer timeout or HTTP error, is
            // reported and then retried according to the backoff schedule.
            notifyError(e);
            scheduleReconnect();
        }
    }

    private void initCoreIfNeeded() {
        // The core and its factory are obtained once and reused across reconnects; only peer-level
        // objects are rebuilt.
        if (core != null && factory != null) return;
        core = WebRtcCore.get(appContext);
        this.factory = this.core.factory;

        // The microphone level meter is attached here, so it is wired up on the first connect.
        this.core.setMicSamplesListener(this::handleMicSamples);
    }


    private void createPeerConnection() {
        if (factory == null)
            throw new IllegalStateException("WebRTC Core not initialized");

        // A single public STUN server is configured, and no TURN server is added.
        List<PeerConnection.IceServer> servers = new ArrayList<>();
        servers.add(PeerConnection.IceServer.builder("stun:stun.l.google.com:19302")
                .createIceServer());

        PeerConnection.RTCConfiguration config = new PeerConnection.RTCConfiguration(servers);
        // A one-element array lets the observer compare against the connection it belongs to,
        // because the observer is built before createPeerConnection returns.
        final PeerConnection[] self = new PeerConnection[1];
        peerConnection = self[0] = factory.createPeerConnection(config, new SimplePeerConnection() {
            @Override
            public void onDataChannel(DataChannel dc) {
                setupDataChannel(dc);
            }

            @Override
            public void onTrack(RtpTransceiver t) {
                // Tracks without a receiver track, and non-audio tracks on the next check, are
                // ignored.
                MediaStreamTrack track = t.getReceiver().track();
                if (track == null) return;

                if (!"audio".equals(track.kind())) return;

                final AudioTrack at = (AudioTrack) track;

                ensureRtcThread();
                // The WebRTC callback thread only hands off; sink swapping happens on the rtc
                // thread, where teardown also runs.
                rtcHandler.post(() -> handleRemoteAudioTrackOnRtcThread(at));
            }

            @Override
            public void onConnectionChange(PeerConnection.PeerConnectionState state) {
                Logger.d(TAG, "PeerConnection state: " + state);
                // The close of a connection that a reconnect has replaced is not this session's.
                if (peerConnection != null && peerConnection != self[0]) return;
                ensureRtcThread();
                rtcHandler.post(() -> handleConnectionChangeOnRtcThread(state));
            }
        });
        // createPeerConnection can return null, and every later step would fail without a live
        // connection.
        if (peerConnection == null) throw new IllegalStateException("Failed to create PeerConnection");

        // 本地麦克风发送
        MediaConstraints audioConstraints = new MediaConstraints();

        // 开启回声消除、噪声抑制、自动增益
        audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googEchoCancellation", "true"));
        // These legacy constraint keys ask for noise suppression, automatic gain and a high-pass
        // filter in addition to echo cancellation.
        audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googNoiseSuppression", "true"));
        audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googAutoGainControl", "true"));
        audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googHighpassFilter", "true"));

        localAudioSource = factory.createAudioSource(audioConstraints);
        localAudioTrack = factory.createAudioTrack("audio0", localAudioSource);
        // 根据当前麦克风状态设置音频轨道的启用状态
        localAudioTrack.setEnabled(microphoneEnabled);
        // The track is created with the current mute state, so a microphone muted before or
        // between connections stays muted after a reconnect.
        peerConnection.addTrack(localAudioTrack);

        // 数据通道
        DataChannel.Init init = new DataChannel.Init();
        // Created locally before the offer so the SDP includes a data channel; the same observer
        // setup is also applied to channels the remote side opens.
        DataChannel dc = peerConnection.createDataChannel("oai-events", init);
        setupDataChannel(dc);
    }
    private void handleRemoteAudioTrackOnRtcThread(AudioTrack at) {
        // A track that arrives while the connection is being torn down is ignored, so no sink is
        // attached to it.
        if (shuttingDown) return;

        AudioTrack old = currentRemoteAudioTrack;
        AudioTrackSink oldSink = remoteAudioSink;

        // Detaches the previous sink so frames from an older track do not also reach the
        // processor.
        if (old != null && oldSink != null) {
            try {
                old.removeSink(oldSink);
            } catch (Throwable ignore) {
            }
        }

        // 远端音频不直接播放，交给 processor 处理
        try { at.setVolume(0.0); } catch (Throwable ignore) {}

        // The track and its sink are stored as a pair for later removal in internalDisconnect.
        currentRemoteAudioTrack = at;
        remoteAudioSink = (buffer, bitsPerSample, sampleRate, channels, frames, captureTimeNs) -> {
            // With the speaker disabled, frames are dropped here before reaching the processor, in
            // addition to the speakerphone routing change.
            if (shuttingDown || !speakerEnabled) return;
            RemoteAudioProcessor p = remoteAudioProcessor;
            if (p == null) return;
            // 只处理 16bit PCM
            if (bitsPerSample != 16) return;

            // slice() reads from an independent view, leaving the position of WebRTC's buffer
            // unchanged.
            ByteBuffer src = buffer.slice();
            int lenRemaining = src.remaining();
            if (lenRemaining <= 0) return;

            // The byte count is passed separately from the array, so the processor reads only
            // lenRemaining bytes of the pooled array.
            byte[] pcm = bytePool.obtain(lenRemaining);
            src.get(pcm, 0, lenRemaining);
            p.onRemotePcmFrame(pcm, lenRemaining, bitsPerSample, sampleRate, channels);
        };

        at.addSink(remoteAudioSink);
    }
    private void handleConnectionChangeOnRtcThread(PeerConnection.PeerConnectionState state) {
        // CONNECTED ends the retry cycle, so a later failure starts over at the 2-second delay.
        if (state == PeerConnection.PeerConnectionState.CONNECTED) {
            connected = true;
            retryCount = 0;
            cancelPendingRetry();
        } else if (state == PeerConnection.PeerConnectionState.FAILED ||
                state == PeerConnection.PeerConnectionState.CLOSED) {
            // Only FAILED and CLOSED trigger a reconnect; DISCONNECTED and other transitional
            // states are only forwarded to the listener.
            connected = false;
            scheduleReconnect();
        }
        // Every state, including ones that change nothing here, reaches the listener on the main
        // thread.
        if (eventListener != null) {
            mainHandler.post(() -> eventListener.onConnectionStateChanged(state));
        }

        // Once connected, the device switches to communication mode and routes output according to
        // the stored speaker flag, so a choice made earlier is applied now.
        if (state == PeerConnection.PeerConnectionState.CONNECTED) {
            AudioManager am =
                    (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
            if (am != null) {
                try {
                    am.setMode(AudioManager.MODE_IN_COMMUNICATION);
                    // 根据当前扬声器状态设置
                    am.setSpeakerphoneOn(speakerEnabled);
                } catch (Exception ignore) {}
            }
        }
    }


    private void setupDataChannel(DataChannel dc) {
        this.dataChannel = dc;
        dc.registerObserver(new DataChannel.Observer() {
            @Override public void onBufferedAmountChange(long l) { }
            @Override public void onStateChange() {
                Logger.d(TAG, "DataChannel state: " + dc.state());
                // Only the first OPEN of a connection sends the session configuration;
                // sessionConfigured is reset on every connect and teardown.
                if (dc.state() == DataChannel.State.OPEN && !sessionConfigured) {
                    sessionConfigured = true;

                    // DataChannel 回调一般是 WebRTC internal thread，切到 rtcThread 做发送/配置
                    ensureRtcThread();
                    rtcHandler.post(() -> {
                        if (ephemeralConfig != null) {
                            // Null makes the built session fall back to the config's own
                            // instructions; without a config, the empty string passed below is
                            // non-null and is sent as the instructions field.
                            configureContinuousVoiceSession(null);
                        } else {
                            configureContinuousVoiceSession("");
                        }
                    });
                }
            }
            @Override public void onMessage(DataChannel.Buffer buffer) {
                ByteBuffer data = buffer.data;
                byte[] bytes = new byte[data.remaining()];
                data.get(bytes);
                // Each message is decoded as one whole JSON object and delivered on the main
                // thread.
                String msg = new String(bytes);
                try {
                    JSONObject json = new JSONObject(msg);
                    if (eventListener != null) {
                        mainHandler.post(() -> eventListener.onServerEvent(json));
                    }
                } catch (JSONException e) {
                    // Messages that do not parse are logged and dropped without notifying the
                    // listener.
                    Logger.w(TAG, "Invalid JSON from server: " + msg, e);
                }
            }
        });
    }

    // ---------- Event APIs ----------
    public void sendEvent(JSONObject event) {
        DataChannel dc = dataChannel;
        // Events sent before the channel opens, or after teardown cleared it, are silently
        // discarded with no queueing.
        if (dc == null || dc.state() != DataChannel.State.OPEN) return;
        byte[] bytes = event.toString().getBytes();
        // The false flag marks the payload as text rather than binary.
        DataChannel.Buffer buf = new DataChannel.Buffer(ByteBuffer.wrap(bytes), false);
        dc.send(buf);
    }

    public void setAudioSpeakerEnable(boolean enabled){
        // 更新扬声器状态
        this.speakerEnabled = enabled;

        // The flag is stored before routing is changed, so both the remote audio sink and the next
        // CONNECTED state follow it even if the AudioManager call fails.
        AudioManager am = (AudioManager)
                appContext.getSystemService(Context.AUDIO_SERVICE);
        if (am != null) {
            try {
                am.setSpeakerphoneOn(enabled);
            } catch (Exception e) {
                Logger.w(TAG, "setSpeakerphoneOn failed", e);
            }
        }
    }
    
    // 兼容旧方法名
    public void SetAudioSpeakerEnable(boolean enabled) {
        setAudioSpeakerEnable(enabled);
    }

    public void setMicphoneEnable(boolean enabled) {
        // 更新麦克风状态
        this.microphoneEnabled = enabled;
        
        // 直接控制本地音频轨道的启用状态
        AudioTrack track = localAudioTrack;
        // Without a live track, only the flag changes, and createPeerConnection applies it to the
        // next track.
        if (track != null) {
            track.setEnabled(enabled);
        }
    }
    
    // 兼容旧方法名
    public void SetMicphoneEnable(boolean enabled) {
        setMicphoneEnable(enabled);
    }
    
    // 获取当前扬声器状态
    public boolean isSpeakerEnabled() {
        return speakerEnabled;
    }
    
    // 获取当前麦克风状态
    public boolean isMicrophoneEnabled() {
        return microphoneEnabled;
    }


    // ---------- SDP exchange ----------
    private void doSdpExchange() throws Exception {
        if (peerConnection == null) throw new IllegalStateException("PeerConnection not created");

        // The key is fetched fresh for every attempt, before the offer is built.
        String ek = keyProvider.getEphemeralKey();
        // Blocks the rtc thread for up to 10 seconds; a null result covers both failure and
        // timeout.
        SessionDescription offer = createOfferBlocking(peerConnection);
        if (offer == null) throw new RuntimeException("Failed to create SDP offer");
        // A synchronous HTTP call on the rtc thread, bounded by the client's 20-second call
        // timeout.
        String answerSdp = postOfferAndGetAnswerSdp(ek, offer);
        SessionDescription answer = new SessionDescription(SessionDescription.Type.ANSWER, answerSdp);
        // A failure here is only reported through onError and does not schedule a reconnect,
        // unlike failures thrown earlier in the chain.
        peerConnection.setRemoteDescription(new SdpObserver(){
            @Override public void onCreateSuccess(SessionDescription sdp) { }
            @Override public void onSetSuccess() { Logger.d(TAG, "setRemoteDescription success"); }
            @Override public void onCreateFailure(String s) { }
            @Override public void onSetFailure(String s) {
                notifyError(new RuntimeException("setRemoteDescription failed: " + s));
            }
        }, answer);
    }

    /**
     * Converts the callback-based offer flow into a blocking call, returning the offer only after
     * it has also been applied as the local description.
     */
    private SessionDescription createOfferBlocking(PeerConnection pc) throws InterruptedException {
        final CountDownLatch latch = new CountDownLatch(1);
        final SessionDescription[] result = new SessionDescription[1];
        MediaConstraints constraints = new MediaConstraints();
        // The observers count the latch down from WebRTC's callback threads, so the waiting rtc
        // thread is released without having to run them itself.
        pc.createOffer(new SdpObserver() {
            @Override public void onCreateSuccess(SessionDescription sdp) {
                pc.setLocalDescription(new SdpObserver() {
                    @Override public void onCreateSuccess(SessionDescription s) {}
                    // The result is filled in only on this path, so a create failure, a set
                    // failure or a timeout all leave it null.
                    @Override public void onSetSuccess() {
                        result[0] = sdp;
                        latch.countDown();
                    }
                    @Override public void onCreateFailure(String s) {
                        latch.countDown();
                    }
                    @Override public void onSetFailure(String s) {
                        Logger.e(TAG, "setLocalDescription failed: " + s);
                        latch.countDown();
                    }
                }, sdp);
            }
            @Override public void onCreateFailure(String s) {
                Logger.e(TAG, "createOffer failed: " + s);
                latch.countDown();
            }
            @Override public void onSetSuccess() {}
            @Override public void onSetFailure(String s) {}
        }, constraints);
        // The return value of await is ignored; on timeout result[0] is still null, and the caller
        // turns that into an exception.
        latch.await(10, TimeUnit.SECONDS);
        return result[0];
    }

    private String postOfferAndGetAnswerSdp(String ephemeralKey, SessionDescription offerSdp) throws Exception {
        // The endpoint can be overridden through the system property, and the model is appended as
        // a query parameter.
        String url = System.getProperty(SESSION_URL_SETTING, "https://api.openai.com/v1/realtime") + "?model=" + model;
        MediaType sdpMedia = MediaType.get("application/sdp");
        RequestBody body = RequestBody.create(offerSdp.description, sdpMedia);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .header("Authorization", "Bearer " + ephemeralKey)
                .header("Content-Type", "application/sdp")
                .build();
        try (Response resp = HTTP.newCall(request).execute()) {
            // The body is read before the status check so that an error message can include what
            // the server returned.
            String answer = resp.body() != null ? resp.body().string() : "";
            if (!resp.isSuccessful())
                throw new RuntimeException("SDP exchange failed: " + resp.code() + " body=" + answer);
            // A successful status with an empty body still counts as a failure, because an empty
            // answer cannot be applied.
            if (answer.isEmpty()) throw new RuntimeException("SDP exchange failed: empty body");
            return answer;
        }
    }

    // ---------- 构建session配置 ----------
    private JSONObject buildSessionFromEphemeralConfig(EphemeralKey config,
                                                       String instructions) throws JSONException {
        JSONObject session = new JSONObject();

        // A null config yields an empty session object; configureContinuousVoiceSession only calls
        // this with a non-null config.
        if (config == null) return session;

        // modalities 数组
        if (config.getModalities() != null && !config.getModalities().isEmpty()) {
            // Null entries are skipped, so a list such as ["audio", null] becomes ["audio"].
            JSONArray modsArr = new JSONArray();
            for (String m : config.getModalities()) {
                if (m != null) modsArr.put(m);
            }
            session.put("modalities", modsArr);
        }

        if (config.getModel() != null) {
            session.put("model", config.getModel());
        }
        if (config.getVoice() != null) {
            session.put("voice", config.getVoice());
        }
        if (config.getInput_audio_format() != null) {
            session.put("input_audio_format", config.getInput_audio_format());
        }
        if (config.getOutput_audio_format() != null) {
            session.put("output_audio_format", config.getOutput_audio_format());
        }

        // input_audio_transcription 对象
        EphemeralKey.InputAudioTranscriptionBean ia = config.getInput_audio_transcription();
        if (ia != null) {
            JSONObject iaJson = new JSONObject();
            if (ia.getModel() != null)    iaJson.put("model", ia.getModel());
            if (ia.getLanguage() != null) iaJson.put("language", ia.getLanguage());
            if (ia.getPrompt() != null)   iaJson.put("prompt", ia.getPrompt());
            session.put("input_audio_transcription", iaJson);
        }

        // turn_detection
        EphemeralKey.TurnDetectionBean td = config.getTurn_detection();
        if (td != null) {
            JSONObject tdJson = new JSONObject();
            // The boolean and numeric fields are always written, including default values; only
            // idle_timeout_ms and type are omitted when null.
            tdJson.put("create_response", td.isCreate_response());
            if(td.getIdle_timeout_ms() != null)
                tdJson.put("idle_timeout_ms", td.getIdle_timeout_ms());
            tdJson.put("interrupt_response", td.isInterrupt_response());
            tdJson.put("prefix_padding_ms", td.getPrefix_padding_ms());
            tdJson.put("silence_duration_ms", td.getSilence_duration_ms());
            tdJson.put("threshold", td.getThreshold());
            if(td.getType() != null)
                tdJson.put("type", td.getType());
            session.put("turn_detection", tdJson);
        }

        if (config.getTool_choice() != null) {
            session.put("tool_choice", config.getTool_choice());
        }
        // A temperature of exactly 0.0 is treated as unset and omitted, so the server default
        // applies.
        if (config.getTemperature() != 0.0) {
            session.put("temperature", config.getTemperature());
        }
        if (config.getMax_response_output_tokens() != null) {
            session.put("max_response_output_tokens", config.getMax_response_output_tokens());
        }
        // Zero or negative speeds are omitted.
        if (config.getSpeed() > 0) {
            session.put("speed", config.getSpeed());
        }
        if (config.getTracing() != null) {
            Object tracing = config.getTracing();
            try {
                // Only JSONObject and Map tracing values are sent; any other type is dropped
                // without a log entry.
                if (tracing instanceof JSONObject) {
                    session.put("tracing", tracing);
                } else if (tracing instanceof Map) {
                    session.put("tracing", new JSONObject((Map) tracing));
                }
            } catch (Exception e) {
                Logger.w(TAG, "buildSessionFromEphemeralConfig: tracing convert failed", e);
            }
        }
        // The tool list is wrapped as a JSON array only when it has entries.
        if (config.getTools() != null && !config.getTools().isEmpty()) {
            session.put("tools", new JSONArray(config.getTools()));
        }

        // instructions 可以来自方法参数或 config
        String effectiveInstructions =
                (instructions != null && !instructions.isEmpty())
                        ? instructions
                        : config.getInstructions();

        // A non-empty argument overrides the config's instructions, and an empty result leaves the
        // field out.
        if (effectiveInstructions != null && !effectiveInstructions.isEmpty()) {
            session.put("instructions", effectiveInstructions);
        }

        return session;
    }

    // ---------- Session配置 ----------
    public void configureContinuousVoiceSession(String instructions) {
        try {
            JSONObject sessionJson;
            // The config is read once into a local, so the branch and the builder see the same
            // object.
            EphemeralKey config = this.ephemeralConfig;

            if (config != null) {
                // 用 buildSessionFromEphemeralConfig
                sessionJson = buildSessionFromEphemeralConfig(config, instructions);
            } else {

                // Fallback session used when no ephemeral config is set: server-side voice
                // activity detection with a 1000 ms silence window, 16-bit PCM both ways, and
                // input transcription in English.
                JSONObject turnDetection = new JSONObject();
                turnDetection.put("type", "server_vad");
                turnDetection.put("silence_duration_ms",1000);

                JSONObject inputAudioTranscription = new JSONObject();
                inputAudioTranscription.put("language", "en");
                inputAudioTranscription.put("model","gpt-4o-transcribe");
                inputAudioTranscription.put("prompt","");

                sessionJson = new JSONObject();
                sessionJson.put("modalities", new JSONArray().put("audio").put("text"));
                sessionJson.put("voice", "shimmer");
                sessionJson.put("input_audio_format", "pcm16");
                sessionJson.put("output_audio_format","pcm16");
                sessionJson.put("turn_detection", turnDetection);
                sessionJson.put("input_audio_transcription",inputAudioTranscription);

                // Unlike the config path, this path sends any non-null string, including an empty
                // one.
                if (instructions != null) {
                    sessionJson.put("instructions", instructions);
                }
            }

            JSONObject event = new JSONObject();
            event.put("type", "session.update");
            event.put("session", sessionJson);
            // Goes through sendEvent, so it has no effect unless the data channel is open.
            sendEvent(event);

        } catch (JSONException e) {
            notifyError(e);
        }
    }

    /**
     * Asks the server to start a response with explicit modalities and optional instructions,
     * reusing the ephemeral config's defaults where present.
     */
    public void sendResponseCreate(String instructions) {
        try {
            JSONObject responseConfig = new JSONObject();

            // modalities
            if (ephemeralConfig != null && ephemeralConfig.getModalities() != null && !ephemeralConfig.getModalities().isEmpty()) {
                // The config's modalities are copied without nulls; without a config the response
                // asks for both audio and text.
                JSONArray modalities = new JSONArray();
                for (String modality : ephemeralConfig.getModalities()) {
                    if (modality != null) {
                        modalities.put(modality);
                    }
                }
                responseConfig.put("modalities", modalities);
            } else {
                responseConfig.put("modalities", new JSONArray().put("audio").put("text"));
            }

            // A non-empty argument wins, otherwise the config's instructions are used, and the
            // field is left out when the result is null or empty.
            String effectiveInstructions = null;
            if (instructions != null && !instructions.isEmpty()) {
                effectiveInstructions = instructions;
            } else if (ephemeralConfig != null && ephemeralConfig.getInstructions() != null) {
                effectiveInstructions = ephemeralConfig.getInstructions();
            }
            if (effectiveInstructions != null && !effectiveInstructions.isEmpty()) {
                responseConfig.put("instructions", effectiveInstructions);
            }

            JSONObject event = new JSONObject();
            event.put("type", "response.create");
            event.put("response", responseConfig);
            sendEvent(event);

        } catch (JSONException e) {
            notifyError(e);
        }
    }

    // ---------- Cleanup ----------
    private void internalDisconnect(boolean fromUser) {
        // 强制所有销毁/清理都跑在 rtcThread
        if (Looper.myLooper() == Looper.getMainLooper()) {
            ensureRtcThread();
            rtcHandler.post(() -> {
                internalDisconnect(fromUser);
            });
            return;
        }

        final long t0 = SystemClock.uptimeMillis();
        // Raised first, so audio callbacks that arrive during teardown drop their work instead of
        // reaching half-released objects.
        shuttingDown = true;
        sessionConfigured = false;
        connected = false;

        // A user disconnect also switches off auto reconnect; an internal cleanup from
        // connectInternal leaves it as is.
        if (fromUser) {
            allowAutoReconnect = false;
            retryCount = 0;
            cancelPendingRetry();
        }

        try {
            // The sink is removed before the processor is stopped, so no frame reaches a processor
            // that is shutting down.
            if (currentRemoteAudioTrack != null && remoteAudioSink != null) {
                currentRemoteAudioTrack.removeSink(remoteAudioSink);
            }
        } catch (Throwable t) {
            Logger.w(TAG, "removeSink failed", t);
        }

        remoteAudioSink = null;
        currentRemoteAudioTrack = null;

        RemoteAudioProcessor processor = remoteAudioProcessor;
        remoteAudioProcessor = null;
        // The processor is stopped without waiting, and the field is already null, so the sink
        // finds no processor.
        if (processor != null) processor.stopAsync();

        // 先快速 disable（同步但便宜）
        try {
            // Muting the local track right away stops outgoing audio even before the track is
            // disposed.
            if (localAudioTrack != null) localAudioTrack.setEnabled(false);
        } catch (Throwable ignore) {}

        // 拿引用出来，避免主线程竞态
        final DataChannel dc = dataChannel;
        // Each field is cleared before disposal is posted, so new code on this thread sees no
        // half-closed objects and a following connect can create fresh ones.
        dataChannel = null;

        // With the field cleared, a CLOSED state from this connection fails the guard in
        // onConnectionChange once a new connection is assigned.
        final PeerConnection pc = peerConnection;
        peerConnection = null;

        final AudioTrack lat = localAudioTrack;
        localAudioTrack = null;

        final AudioSource las = localAudioSource;
        localAudioSource = null;

        // 串行释放：DataChannel -> AudioTrack -> AudioSource -> PeerConnection
        // 全部丢到 rtcThread（不阻塞主线程）
        rtcHandler.post(() -> {

            // Disposal runs as later tasks on the rtc thread; when called from connectInternal, it
            // runs after the new connection has been set up.
            if (dc != null) {
                try { dc.close(); dc.dispose(); } catch (Throwable ignore) {}
            }

            if (lat != null) {
                try { lat.dispose(); } catch (Throwable ignore) {}
            }

            if (las != null) {
                try { las.dispose(); } catch (Throwable ignore) {}
            }
        });

        // The peer connection is closed in a separate task posted after the one for the channel,
        // track and source, so those are released first.
        rtcHandler.post(() -> {
            if (pc != null) {
                try { pc.close(); pc.dispose(); } catch (Throwable ignore) {}
            }
        });

        // 音频模式复位（别阻塞）
        mainHandler.postDelayed(() -> {
            // The audio mode is reset on the main thread after 200 ms without blocking teardown.
            AudioManager am =
                    (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
            if (am != null) {
                try { am.setMode(AudioManager.MODE_NORMAL); } catch (Throwable ignore) {}
            }
        }, 200);


        Logger.i(TAG, "internalDisconnect scheduled, fromUser=" + fromUser
                + " cost=" + (SystemClock.uptimeMillis() - t0) + "ms");
    }
    /**
     * Logs the error and delivers it to the listener on the main thread.
     */
    private void notifyError(Throwable t) {
        Logger.e(TAG, "Error", t);
        if (eventListener != null) {
            mainHandler.post(() -> eventListener.onError(t));
        }
    }
    /**
     * Removing the stored runnable keeps at most one delayed reconnect pending at a time.
     */
    private void cancelPendingRetry() {
        if (retryRunnable != null && rtcHandler != null) {
            rtcHandler.removeCallbacks(retryRunnable);
            retryRunnable = null;
        }
    }
    // 在 rtcThread 上执行
    private void scheduleReconnect() {
        // Both connectInternal's catch block and the state handler call this, and retry
        // bookkeeping must stay on the rtc thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            ensureRtcThread();
            rtcHandler.post(this::scheduleReconnect);
            return;
        }

        // Set to false by a user disconnect, so the CLOSED state that the disconnect causes is not
        // retried.
        if (!allowAutoReconnect) {
            Logger.d(TAG, "Auto reconnect disabled, skip scheduleReconnect()");
            return;
        }

        // With MAX_RETRY at 5, at most five attempts are scheduled between successful connections.
        if (retryCount >= MAX_RETRY) {
            Logger.w(TAG, "Max auto reconnect attempts reached, stop retrying");
            return;
        }

        // The delay is looked up before the increment: from zero, failures wait 2 s, 5 s, 10 s, 20
        // s and 30 s, and a sixth failure stops retrying.
        long delay = getRetryDelayMs(retryCount);
        retryCount++;
        cancelPendingRetry();
        // Captured into a local so the log inside the runnable shows the attempt number it was
        // scheduled with.
        int attempt = retryCount;
        Logger.d(TAG, "Schedule auto reconnect attempt #" + attempt + " in " + delay + "ms");

        // Runs connectInternal with fromUser false, keeping the current retry count and the
        // auto-reconnect flag.
        retryRunnable = () -> {
            Logger.d(TAG, "Auto reconnect attempt #" + attempt);
            connectInternal(false);
        };
        rtcHandler.postDelayed(retryRunnable, delay);
    }

    /**
     * Turns each microphone buffer into a 0..1 level. It runs on the thread that delivers the
     * samples, so it only does arithmetic there.
     */
    private void handleMicSamples(JavaAudioDeviceModule.AudioSamples s) {
        if (s == null) return;

        // 只做电平（回调线程轻量）
        if (s.getAudioFormat() != AudioFormat.ENCODING_PCM_16BIT) return;

        byte[] data = s.getData();
        // At least one whole 16-bit sample is needed; with an odd length, the last byte is ignored
        // because n is rounded down.
        if (data == null || data.length < 2) return;

        // ---- 计算 RMS 作为实时音量 ----
        final int n = data.length / 2;
        double sum = 0.0;
        for (int i = 0; i < n; i++) {
            // Samples are little-endian: the low byte is masked to unsigned while the high byte
            // keeps its sign. For example, bytes 0x00 and 0x40 give 16384, which scales to 0.5.
            int lo = data[2 * i] & 0xff;
            int hi = data[2 * i + 1];
            short pcm = (short) ((hi << 8) | lo);
            float v = pcm / 32768f;
            sum += v * v;
        }
        // A buffer whose samples are all 0.5 gives a mean square of 0.25 and an RMS of 0.5.
        float rms = (float) Math.sqrt(sum / n);
        rms = Math.min(1f, rms);
        // Each new reading has 20% weight: starting from 0, two readings of 0.5 give 0.1 and then
        // 0.18, so the meter rises and falls gradually.
        float smoothed = 0.8f * smoothedAudioLevel + 0.2f * rms;
        smoothedAudioLevel = smoothed;

        // The listener is read into a local once, so it can be replaced from another thread while
        // this runs.
        AudioLevelListener l = audioLevelListener;
        if (l != null) l.onAudioLevel(smoothed);
    }

    /**
     * The index is the count of attempts already scheduled; index 4 and anything above it share
     * the 30-second cap.
     */
    private long getRetryDelayMs(int attempt) {
        switch (attempt) {
            case 0: return 2000;
            case 1: return 5000;
            case 2: return 10000;
            case 3: return 20000;
            default: return 30000;
        }
    }
}
