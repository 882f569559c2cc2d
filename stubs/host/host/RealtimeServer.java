// Stand-in for the realtime voice server (a cloud service that cannot be had here), on 127.0.0.1.
// It takes the SDP offer POSTed with a bearer key to /v1/realtime and answers an SDP answer whose
// candidate line names a TCP port of its own for the session's link (framed as the org.webrtc
// stand-in's PeerConnection frames it). On the link it answers data-channel events as a session
// would: session.created first; session.update gives session.updated with the session as merged;
// response.create gives response.created, the response's audio on the remote track (a tone as long
// as the text it has to say), its transcript and response.done. ":realtime refuse" makes it reject
// the media of the offers that follow (port 0), ":realtime accept" ends that.
package host;

import com.lorrizo.tomobox.model.extend.realtime.RealtimeClient;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RealtimeServer {
    private static final int RATE = 24000;
    private static final AtomicInteger IDS = new AtomicInteger();
    private static HttpServer http;
    private static volatile boolean refuse;

    static {
        Host.COMMANDS.put("realtime", (h, arg) -> refuse = "refuse".equals(arg.trim()));
    }

    private RealtimeServer() {
    }

    /** Starts the server once and points the app's session URL setting at it. */
    public static synchronized void start() {
        if (http != null) return;
        try {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        http.createContext("/v1/realtime", RealtimeServer::offer);
        http.setExecutor(Executors.newCachedThreadPool(RealtimeServer::daemon));
        http.start();
        System.setProperty(RealtimeClient.SESSION_URL_SETTING,
                "http://127.0.0.1:" + http.getAddress().getPort() + "/v1/realtime");
    }

    private static Thread daemon(Runnable r) {
        Thread t = new Thread(r, "realtime-server");
        t.setDaemon(true);
        return t;
    }

    private static void offer(HttpExchange ex) throws IOException {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String offer = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String query = ex.getRequestURI().getQuery();
        String model = query != null && query.startsWith("model=") ? query.substring(6) : "";
        if (!"POST".equals(ex.getRequestMethod())) {
            reply(ex, 405, "{\"error\":{\"message\":\"POST an SDP offer\"}}");
        } else if (auth == null || !auth.startsWith("Bearer ") || auth.substring(7).trim().isEmpty()) {
            reply(ex, 401, "{\"error\":{\"message\":\"missing bearer key\"}}");
        } else if (!offer.startsWith("v=0") || !offer.contains("\nm=")) {
            reply(ex, 400, "{\"error\":{\"message\":\"the body is not an SDP offer\"}}");
        } else {
            int port = 0;
            if (!refuse) {
                ServerSocket ss = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
                port = ss.getLocalPort();
                daemon(() -> serve(ss, model)).start();
            }
            StringBuilder answer = new StringBuilder("v=0\r\no=- ").append(System.nanoTime())
                    .append(" 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n");
            for (String line : offer.split("\r?\n")) {
                String[] f = line.split(" ", 3);
                if (!line.startsWith("m=") || f.length < 3) continue;
                answer.append(f[0]).append(' ').append(port).append(' ').append(f[2]).append("\r\n");
                if (port != 0) answer.append("a=candidate:1 1 tcp 2130706431 127.0.0.1 ").append(port).append(" typ host\r\n");
            }
            reply(ex, 201, answer.toString());
        }
    }

    private static void reply(HttpExchange ex, int code, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", code < 300 ? "application/sdp" : "application/json");
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(b);
        }
    }

    /** One session: its link to the peer connection, until the peer closes it. */
    private static void serve(ServerSocket ss, String model) {
        try (ServerSocket server = ss) {
            server.setSoTimeout(10_000);
            try (Socket s = server.accept()) {
                DataInputStream in = new DataInputStream(s.getInputStream());
                DataOutputStream out = new DataOutputStream(s.getOutputStream());
                JSONObject session = new JSONObject().put("id", "sess_" + IDS.incrementAndGet())
                        .put("object", "realtime.session").put("model", model);
                send(out, 'D', event("session.created").put("session", session));
                while (true) {
                    int kind = in.read();
                    if (kind < 0) break;
                    byte[] payload = new byte[in.readInt()];
                    in.readFully(payload);
                    if (kind == 'D') handle(out, session, new String(payload, StandardCharsets.UTF_8));
                }
            }
        } catch (IOException | JSONException ignored) {
            // the peer went away
        }
    }

    private static void handle(DataOutputStream out, JSONObject session, String text) throws IOException, JSONException {
        JSONObject e;
        try {
            e = new JSONObject(text);
        } catch (JSONException bad) {
            send(out, 'D', error("invalid JSON: " + bad.getMessage()));
            return;
        }
        String type = e.optString("type");
        if (type.equals("session.update")) {
            JSONObject update = e.optJSONObject("session");
            if (update == null) {
                send(out, 'D', error("session.update needs a session"));
                return;
            }
            for (Iterator<String> k = update.keys(); k.hasNext(); ) {
                String key = k.next();
                // Every key of the update is copied into the session as given, with no check of
                // names or values. The real service validates a session.update and answers an
                // error event for fields it does not accept.
                session.put(key, update.get(key));
            }
            send(out, 'D', event("session.updated").put("session", session));
        } else if (type.equals("response.create")) {
            JSONObject r = e.optJSONObject("response");
            if (r == null) r = new JSONObject();
            String id = "resp_" + IDS.incrementAndGet();
            // The transcript is the instructions text itself, taken from the response or else from
            // the session. The real service would instead generate a reply that follows those
            // instructions.
            String say = r.optString("instructions", session.optString("instructions", ""));
            JSONArray modalities = r.optJSONArray("modalities");
            send(out, 'D', event("response.created").put("response",
                    new JSONObject().put("id", id).put("status", "in_progress")));
            if (modalities == null || modalities.toString().contains("\"audio\"")) {
                // 60 ms of a 220 Hz tone per character, sent in 20 ms frames
                int samples = RATE / 50;
                for (int f = 0; f < Math.max(1, say.length() * 3); f++) {
                    byte[] pcm = new byte[samples * 2];
                    for (int i = 0; i < samples; i++) {
                        short v = (short) (8000 * Math.sin(2 * Math.PI * 220 * (f * samples + i) / RATE));
                        pcm[2 * i] = (byte) v;
                        pcm[2 * i + 1] = (byte) (v >> 8);
                    }
                    send(out, 'A', pcm);
                }
            }
            send(out, 'D', event("response.audio_transcript.done").put("response_id", id).put("transcript", say));
            JSONObject content = new JSONObject().put("type", "audio").put("transcript", say);
            JSONObject item = new JSONObject().put("type", "message").put("role", "assistant")
                    .put("content", new JSONArray().put(content));
            send(out, 'D', event("response.done").put("response", new JSONObject().put("id", id)
                    .put("status", "completed").put("output", new JSONArray().put(item))));
        } else {
            send(out, 'D', error("unknown event type: " + type));
        }
    }

    private static JSONObject event(String type) throws JSONException {
        return new JSONObject().put("type", type).put("event_id", "event_" + IDS.incrementAndGet());
    }

    private static JSONObject error(String message) throws JSONException {
        return event("error").put("error", new JSONObject().put("type", "invalid_request_error").put("message", message));
    }

    private static void send(DataOutputStream out, char kind, JSONObject json) throws IOException {
        send(out, kind, json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(DataOutputStream out, char kind, byte[] payload) throws IOException {
        out.writeByte(kind);
        out.writeInt(payload.length);
        out.write(payload);
        out.flush();
    }
}
