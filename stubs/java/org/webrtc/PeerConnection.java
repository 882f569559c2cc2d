// Stand-in for WebRTC (org.webrtc; served, but its native library does not load on the JVM).
// A peer connection here offers an audio section and its data channels, takes the remote answer,
// and links to the address in the answer's candidate line over TCP. On that link each message is
// one frame: a kind byte ('D' data channel message, 'A' 16-bit mono PCM at 24 kHz from the peer),
// a 4-byte length, then the payload. Linked, it reports CONNECTED and opens its data channels;
// the peer's audio reaches the remote track's sinks. An answer that rejects every section (port 0)
// or a link that cannot be made reports FAILED; close() reports CLOSED.
package org.webrtc;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

public class PeerConnection {
    public static final int REMOTE_SAMPLE_RATE = 24000;

    public enum PeerConnectionState { NEW, CONNECTING, CONNECTED, DISCONNECTED, FAILED, CLOSED }

    public static class IceServer {
        public final String uri;

        private IceServer(String uri) {
            this.uri = uri;
        }

        public static Builder builder(String uri) {
            return new Builder(uri);
        }

        public static class Builder {
            private final String uri;

            private Builder(String uri) {
                this.uri = uri;
            }

            public IceServer createIceServer() {
                return new IceServer(uri);
            }
        }
    }

    public static class RTCConfiguration {
        public final List<IceServer> iceServers;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    public interface Observer {
        void onDataChannel(DataChannel dataChannel);

        void onTrack(RtpTransceiver transceiver);

        void onConnectionChange(PeerConnectionState newState);
    }

    private final PeerConnectionFactory factory;
    private final Observer observer;
    /** Callbacks run here, one at a time, as on WebRTC's signaling thread. */
    private final ExecutorService signaling = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "signaling_thread");
        t.setDaemon(true);
        return t;
    });
    private final List<DataChannel> channels = new CopyOnWriteArrayList<>();
    private final List<AudioTrack> localTracks = new ArrayList<>();
    private AudioTrack remoteTrack;
    private SessionDescription local;
    private volatile PeerConnectionState state = PeerConnectionState.NEW;
    private volatile Socket link;
    private DataOutputStream out;
    private boolean recording;

    PeerConnection(PeerConnectionFactory factory, Observer observer) {
        this.factory = factory;
        this.observer = observer;
    }

    public void addTrack(MediaStreamTrack track) {
        if (track instanceof AudioTrack) localTracks.add((AudioTrack) track);
    }

    public DataChannel createDataChannel(String label, DataChannel.Init init) {
        DataChannel dc = new DataChannel(this, label);
        channels.add(dc);
        return dc;
    }

    public PeerConnectionState connectionState() {
        return state;
    }

    public void createOffer(SdpObserver obs, MediaConstraints constraints) {
        signaling.execute(() -> {
            // The offer carries no ICE credentials, DTLS fingerprint or candidates, all of which
            // WebRTC's offers hold.
            StringBuilder sdp = new StringBuilder("v=0\r\no=- ").append(System.nanoTime())
                    .append(" 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n");
            sdp.append("m=audio 9 UDP/TLS/RTP/SAVPF 111\r\na=mid:0\r\na=rtpmap:111 opus/48000/2\r\na=")
                    .append(localTracks.isEmpty() ? "recvonly" : "sendrecv").append("\r\n");
            if (!channels.isEmpty()) sdp.append("m=application 9 UDP/DTLS/SCTP webrtc-datachannel\r\na=mid:1\r\n");
            obs.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, sdp.toString()));
        });
    }

    public void setLocalDescription(SdpObserver obs, SessionDescription sdp) {
        signaling.execute(() -> {
            // Only an offer is accepted as the local description; WebRTC also takes a local
            // answer, so this peer can never be the answering side.
            if (sdp == null || sdp.type != SessionDescription.Type.OFFER) {
                obs.onSetFailure("local description must be an offer");
                return;
            }
            local = sdp;
            obs.onSetSuccess();
        });
    }

    public void setRemoteDescription(SdpObserver obs, SessionDescription sdp) {
        signaling.execute(() -> {
            if (local == null || sdp == null || sdp.type != SessionDescription.Type.ANSWER
                    || !sdp.description.startsWith("v=0")) {
                obs.onSetFailure("no offer to answer, or the answer is not an SDP answer");
                return;
            }
            obs.onSetSuccess();
            String host = null;
            int port = 0;
            boolean audio = false;
            boolean accepted = false;
            for (String line : sdp.description.split("\r?\n")) {
                String[] f = line.trim().split(" ");
                if (line.startsWith("m=")) {
                    accepted |= f.length > 1 && !"0".equals(f[1]);
                    audio |= line.startsWith("m=audio") && !"0".equals(f[1]);
                } else if (line.startsWith("a=candidate:") && f.length > 5 && host == null) {
                    host = f[4];
                    port = Integer.parseInt(f[5]);
                }
            }
            if (audio) {
                remoteTrack = new AudioTrack();
                observer.onTrack(new RtpTransceiver(new RtpReceiver(remoteTrack)));
            }
            setState(PeerConnectionState.CONNECTING);
            if (!accepted || host == null) {
                setState(PeerConnectionState.FAILED);
                return;
            }
            try {
                Socket s = new Socket();
                s.connect(new InetSocketAddress(host, port), 5000);
                link = s;
                out = new DataOutputStream(s.getOutputStream());
            } catch (IOException e) {
                setState(PeerConnectionState.FAILED);
                return;
            }
            Thread reader = new Thread(this::read, "network_thread");
            reader.setDaemon(true);
            reader.start();
            setState(PeerConnectionState.CONNECTED);
            if (!localTracks.isEmpty() && factory.adm != null) {
                recording = true;
                factory.adm.startRecording();
            }
            for (DataChannel dc : channels) dc.setState(DataChannel.State.OPEN);
        });
    }

    private void read() {
        Socket s = link;
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            while (true) {
                int kind = in.read();
                if (kind < 0) break;
                byte[] payload = new byte[in.readInt()];
                in.readFully(payload);
                post(() -> {
                    if (link != s) return;
                    if (kind == 'D') {
                        for (DataChannel dc : channels) dc.deliver(payload);
                    } else if (kind == 'A' && remoteTrack != null) {
                        remoteTrack.deliver(payload, REMOTE_SAMPLE_RATE);
                    }
                });
            }
        } catch (IOException ignored) {
        }
        post(() -> {
            if (link != s) return;
            unlink();
            for (DataChannel dc : channels) dc.setState(DataChannel.State.CLOSED);
            // DISCONNECTED is followed by FAILED at once, whereas WebRTC waits for ICE to time out
            // before failing a disconnected connection.
            setState(PeerConnectionState.DISCONNECTED);
            setState(PeerConnectionState.FAILED);
        });
    }

    private void post(Runnable r) {
        try {
            signaling.execute(r);
        } catch (RejectedExecutionException ignored) {
            // disposed
        }
    }

    synchronized boolean sendData(byte[] bytes) {
        if (out == null) return false;
        try {
            out.writeByte('D');
            out.writeInt(bytes.length);
            out.write(bytes);
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private void setState(PeerConnectionState s) {
        if (state == s || state == PeerConnectionState.CLOSED) return;
        state = s;
        observer.onConnectionChange(s);
    }

    private synchronized void unlink() {
        Socket s = link;
        link = null;
        out = null;
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
        if (recording) {
            recording = false;
            factory.adm.stopRecording();
        }
    }

    public void close() {
        signaling.execute(() -> {
            unlink();
            for (DataChannel dc : channels) dc.setState(DataChannel.State.CLOSED);
            setState(PeerConnectionState.CLOSED);
        });
    }

    /**
     * Only stops the signaling executor, which leaves any link open unless close() ran first;
     * WebRTC's dispose() closes the connection itself.
     */
    public void dispose() {
        signaling.shutdown();
    }
}
