/*
 * Collects payment report events and posts them as a URL-encoded form to a fixed HTTPS endpoint.
 * a(list, z) either submits a copy of the batch right away to a two-thread pool or adds it to the
 * shared queue E, which is trimmed to the newest 200 entries. flush schedules work on the same
 * pool. access$23500 drains E under its lock and sends the drained batch through one pipeline:
 * events to a JSON array, the array to a form body, and the body posted by c. The build and post
 * stages log and give up on failure instead of throwing, and unsent events are never requeued.
 */
package com.tencent.mm.opensdk.a;

import com.tencent.mm.opensdk.utils.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public final class b implements a {
    // Events queued for the next flush; capped at 200 entries.
    final List<f> E = new ArrayList<>();
    /**
     * Two threads made through c run the tasks submitted by a(list, true) and by flush.
     */
    private final ExecutorService D = Executors.newFixedThreadPool(2, new c(this));

    // Takes all queued events and sends them in one report.
    static void access$23500(b reporter) {
        List<f> list;
        // The queue is copied and cleared under the lock, so events added during a send wait for
        // the next flush. The network post runs after the lock is released, so threads adding
        // events are not blocked by I/O.
        synchronized (reporter.E) {
            if (reporter.E.isEmpty()) {
                return;
            }
            list = new ArrayList<>(reporter.E);
            reporter.E.clear();
        }
        a(list);
    }

    /**
     * Sends the given list directly and never touches the queue E.
     */
    static void access$24500(List<f> list) {
        a(list);
    }

    // Reads the response to its end, then closes it.
    private static void a(InputStream inputStream) {
        if (inputStream == null) {
            return;
        }
        try {
            // The 512-byte buffer is discarded; only reading the stream to its end matters.
            byte[] bArr = new byte[512];
            while (inputStream.read(bArr) != -1) {
            }
        } catch (Throwable th) {
            try {
                inputStream.close();
            } catch (Throwable ignored) {
            }
            return;
        }
        try {
            inputStream.close();
        } catch (Throwable ignored) {
        }
    }

    /**
     * A null from either build step ends the send. The boolean from c is ignored, so a failed
     * batch is dropped rather than retried.
     */
    private static void a(List<f> list) {
        String eventsJson = b(list);
        if (eventsJson == null) {
            return;
        }
        String body = b(eventsJson);
        if (body == null) {
            return;
        }
        c(body);
    }

    private static String b(String str) {
        try {
            // Both values are URL-encoded as UTF-8. For example, events "[{}]" appear in the body
            // as "%5B%7B%7D%5D".
            return "keyid=" + URLEncoder.encode("<PAY_REPORT_KEY_ID>", "UTF-8") + "&events=" + URLEncoder.encode(str, "UTF-8");
        } catch (Throwable th) {
            Log.w("MicroMsg.SDK.PayReport", "buildBody fail: " + th.getMessage());
            return null;
        }
    }

    private static String b(List<f> list) {
        try {
            JSONArray jSONArray = new JSONArray();
            for (int i = 0; i < list.size(); i++) {
                f payEvent = list.get(i);
                // Null events, and events whose JSON is null, are skipped. If none remain, null is
                // returned so that no empty request is sent.
                if (payEvent != null) {
                    JSONObject eventJson = payEvent.b();
                    if (eventJson != null) {
                        jSONArray.put(eventJson);
                    }
                }
            }
            if (jSONArray.length() == 0) {
                return null;
            }
            return jSONArray.toString();
        } catch (Throwable th) {
            Log.w("MicroMsg.SDK.PayReport", "buildEventsJson fail: " + th.getMessage());
            return null;
        }
    }

    // Posts the form body; true on a 2xx response.
    private static boolean c(String str) {
        HttpURLConnection httpURLConnection = null;
        OutputStream outputStream = null;
        try {
            httpURLConnection = (HttpURLConnection) new URL("https://log.wechatpay.cn/mmpayendpointreport/opensdkreport").openConnection();
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setConnectTimeout(5000);
            httpURLConnection.setReadTimeout(5000);
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setUseCaches(false);
            httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            byte[] bytes = str.getBytes("UTF-8");
            // Content-Length uses the byte count of the UTF-8 encoding, not the string length,
            // because non-ASCII characters take several bytes.
            httpURLConnection.setRequestProperty("Content-Length", String.valueOf(bytes.length));
            outputStream = httpURLConnection.getOutputStream();
            outputStream.write(bytes);
            outputStream.flush();
            int responseCode = httpURLConnection.getResponseCode();
            boolean z = responseCode >= 200 && responseCode < 300;
            // For a non-2xx code getInputStream throws, so the error stream is drained instead.
            a(z ? httpURLConnection.getInputStream() : httpURLConnection.getErrorStream());
            if (!z) {
                Log.w("MicroMsg.SDK.PayReport", "report http code=" + responseCode);
            }
            return z;
        } catch (IOException e) {
            Log.w("MicroMsg.SDK.PayReport", "report io ex: " + e.getMessage());
            return false;
        } catch (Throwable th) {
            Log.w("MicroMsg.SDK.PayReport", "report ex: " + th.getMessage());
            return false;
        } finally {
            // The output stream and the connection are released in separate try blocks, so a
            // failure closing one still lets the other be released.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Throwable ignored) {
                }
            }
            if (httpURLConnection != null) {
                try {
                    httpURLConnection.disconnect();
                } catch (Throwable ignored) {
                }
            }
        }
    }

    @Override
    public final void a(List<f> list, boolean z) {
        if (list != null) {
            try {
                if (!list.isEmpty()) {
                    if (z) {
                        // The list is copied, so later changes by the caller do not affect the
                        // batch being sent. When z is false, the events only go into the queue.
                        this.D.execute(new d(this, new ArrayList<>(list)));
                    } else {
                        synchronized (E) {
                            E.addAll(list);
                            // The oldest events are removed from the head. For example, 190 queued
                            // plus 20 added gives 210, so the first 10 are dropped.
                            while (E.size() > 200) {
                                E.remove(0);
                            }
                        }
                    }
                }
            } catch (Throwable th) {
                // Any failure here, such as the pool rejecting the task, drops the whole batch
                // with only a warning.
                Log.w("MicroMsg.SDK.PayReport", "report drop: " + th.getMessage());
            }
        }
    }

    @Override
    public final void flush() {
        try {
            // Only schedules the work and returns before anything is sent. A rejected task is
            // logged, and the queue is left as it was.
            this.D.execute(new e(this));
        } catch (Throwable th) {
            Log.w("MicroMsg.SDK.PayReport", "flush drop: " + th.getMessage());
        }
    }
}
