/*
 * Drives the app through Host commands and calls from Unity, then reads the JSON replies that
 * UnityPlayer recorded. It checks today's step count, the three-step permission flow, a device
 * without the Health Connect service, and failure handling inside HealthStepsManager. Lines such
 * as ":grant" or ":steps" set up permissions and step records before a call, and host.pump lets
 * asynchronous work run until the expected number of replies has arrived. Two tests replace the
 * manager's private client with a proxy, to force a failed permission query or a read that never
 * completes. Each test starts from an empty message log and ends with the default time zone
 * restored.
 */
package com.lorrizo.tomobox.model.extend.health;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.health.connect.client.HealthConnectClient;
import androidx.health.connect.client.PermissionController;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorrizo.tomobox.feature.core.HealthPermissionActivity;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Proxy;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

import host.HealthConnectStandIn;
import host.Host;

/** Today's steps, the permission states and a device without Health Connect. */
@RunWith(RobolectricTestRunner.class)
public class HealthStepsTest {
    private static final String READ_STEPS = "android.permission.health.READ_STEPS";
    /**
     * Captured when JUnit creates the instance for a test, before todayRunsFromLocalMidnightToNow
     * changes the default, so restoreZone puts back whatever zone was in force.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void clearMessages() {
        // The sent-message log is reached statically, so without clearing it a reply from an
        // earlier test would be counted by replies.
        UnityPlayer.clearSentMessages();
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** The messages to Unity named funcName, in order. */
    private static List<JsonObject> replies(String funcName) {
        List<JsonObject> found = new ArrayList<>();
        for (String[] sent : UnityPlayer.sentMessages()) {
            // Each entry's third element is the JSON payload: its funcName picks the reply type,
            // and its data field holds a JSON string of its own.
            JsonObject m = JsonParser.parseString(sent[2]).getAsJsonObject();
            if (funcName.equals(m.get("funcName").getAsString())) found.add(m);
        }
        return found;
    }

    private static String data(JsonObject message) {
        return message.get("data").getAsString();
    }

    @Test
    public void stepCountOfTodayOnlyWithThePermission() {
        Host host = Host.boot();
        // Only the first two records count toward today, giving 1200 + 345 = 1545; the record with
        // the extra trailing argument is left out.
        host.line(":steps 1200 com.fit.a");
        host.line(":steps 345 com.fit.b");
        host.line(":steps 500 com.fit.a 1");
        // Made before any grant, so this call must answer count 0 with isSuccess 0.
        host.call("GetStepCount", "{}");
        host.line(":grant " + READ_STEPS);
        host.call("GetStepCount", "{}");
        // Replies arrive asynchronously, so this pumps in 100 ms steps, at most 100 times, until
        // both are present; asserting at once could find fewer than two.
        for (int i = 0; i < 100 && replies("StepCount").size() < 2; i++) host.pump(100);

        List<JsonObject> counts = replies("StepCount");
        assertEquals("{\"count\":0}", data(counts.get(0)));
        assertEquals(0, counts.get(0).get("isSuccess").getAsInt());
        assertEquals("{\"count\":1545}", data(counts.get(1)));
        assertEquals(1, counts.get(1).get("isSuccess").getAsInt());
    }

    @Test
    public void healthPermissionAskedOnceThenInHealthConnectThenStored() {
        Host host = Host.boot();
        host.line(":deny " + READ_STEPS);
        // A refused request answers authorization 1.
        host.call("RequestHealthAuthorization", "{}");
        // Asked again after a refusal: the user allows it in Health Connect and comes back.
        host.line(":grant " + READ_STEPS);
        host.call("RequestHealthAuthorization", "{}");
        // Waits for the first two results, so the third request is made only after the grant has
        // been answered.
        for (int i = 0; i < 100 && replies("HealthAuthorizationResult").size() < 2; i++) host.pump(100);
        // With the permission already held, the third request answers 0 again, giving three
        // results in all.
        host.call("RequestHealthAuthorization", "{}");

        List<JsonObject> results = replies("HealthAuthorizationResult");
        assertEquals(3, results.size());
        assertEquals("{\"authorization\":1}", data(results.get(0)));
        assertEquals("{\"authorization\":0}", data(results.get(1)));
        assertEquals("{\"authorization\":0}", data(results.get(2)));
    }

    @Test
    public void withoutHealthConnectNoStepsAndAuthorizationRefused() {
        // Marks the Health Connect system service absent before boot, so even a granted permission
        // yields count 0 and authorization 1.
        ShadowServiceManager.setServiceAvailability("healthconnect", false);
        Host host = Host.boot();
        host.line(":grant " + READ_STEPS);
        host.call("GetStepCount", "{}");
        host.call("RequestHealthAuthorization", "{}");

        assertEquals("{\"count\":0}", data(replies("StepCount").get(0)));
        assertEquals(0, replies("StepCount").get(0).get("isSuccess").getAsInt());
        assertEquals("{\"authorization\":1}", data(replies("HealthAuthorizationResult").get(0)));
    }

    /** A client whose permission query fails and whose step reads never finish; reads are counted. */
    private static HealthConnectClient failingClient(AtomicInteger reads) {
        // Any call on this permission controller throws, which is how the permission query is made
        // to fail.
        PermissionController permissions = (PermissionController) Proxy.newProxyInstance(
                PermissionController.class.getClassLoader(), new Class<?>[] {PermissionController.class}, (p, m, a) -> {
                    throw new IllegalStateException("service disconnected");
                });
        return (HealthConnectClient) Proxy.newProxyInstance(
                HealthConnectClient.class.getClassLoader(), new Class<?>[] {HealthConnectClient.class}, (p, m, a) -> {
                    // Only getPermissionController and aggregate are answered; any other method
                    // throws, so an unexpected call shows up in the test.
                    if (m.getName().equals("getPermissionController")) return permissions;
                    if (!m.getName().equals("aggregate")) throw new UnsupportedOperationException(m.getName());
                    reads.incrementAndGet();
                    // A suspend function that returns COROUTINE_SUSPENDED and never resumes its
                    // continuation leaves the Kotlin caller waiting forever, so each aggregate
                    // read stays pending.
                    return IntrinsicsKt.getCOROUTINE_SUSPENDED();
                });
    }

    @Test
    public void aFailedPermissionQueryAnswersAsDenied() {
        Host host = Host.boot();
        HealthStepsManager steps = HealthStepsManager.getInstance(host.app());
        // Replaces the manager's private client field by reflection, after getInstance has built
        // the manager.
        ReflectionHelpers.setField(steps, "healthConnectClient", failingClient(new AtomicInteger()));
        host.call("GetStepCount", "{}");
        for (int i = 0; i < 50 && replies("StepCount").isEmpty(); i++) host.pump(100);
        steps.release();

        // A thrown permission query must come back as a failed StepCount reply.
        assertEquals(0, replies("StepCount").get(0).get("isSuccess").getAsInt());
    }

    @Test
    public void stopDuringAReadEndsThePolling() throws Exception {
        HealthStepsManager steps = HealthStepsManager.getInstance(Host.boot().app());
        AtomicInteger reads = new AtomicInteger();
        ReflectionHelpers.setField(steps, "healthConnectClient", failingClient(reads));
        steps.start(new HealthStepsManager.StepsListener() {
            @Override
            public void onStepsUpdated(long count) {
            }

            @Override
            public void onError(Throwable throwable) {
            }
        });
        while (reads.get() == 0) Thread.sleep(10);
        steps.stop();
        // a failed read would be retried after 2 s
        Thread.sleep(3000);
        steps.release();

        // Exactly one read shows that no further poll was made in the 3 s after stop.
        assertEquals(1, reads.get());
    }

    @Test
    public void rationaleScreenShowsThePrivacyPage() {
        Host host = Host.boot();
        host.line(":healthrationale");

        HealthPermissionActivity screen = host.find(HealthPermissionActivity.class);
        // The page is taken as the first child of the activity's content view, so the screen must
        // put the WebView directly into its content.
        WebView page = (WebView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://hotupdate.app.example/privacy/privacy-policy.html", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void todayRunsFromLocalMidnightToNow() {
        // Fourteen hours ahead of UTC, so UTC's midnight is never the local one.
        TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Kiritimati"));
        Host host = Host.boot();
        host.line(":grant android.permission.health.READ_STEPS");
        ZoneId local = ZoneId.systemDefault();
        // Start of today in the local zone; in Kiritimati this instant is 10:00 UTC on the
        // previous UTC day.
        Instant midnight = LocalDate.now(local).atStartOfDay(local).toInstant();
        // One millisecond before midnight belongs to yesterday and must be excluded.
        HealthConnectStandIn.record(midnight.minusMillis(1), 999, "com.fit.a");
        // A record exactly at midnight counts, so the start of the range is inclusive.
        HealthConnectStandIn.record(midnight, 1200, "com.fit.a");
        // Two minutes ahead lies past now and must be excluded, which leaves 1200.
        HealthConnectStandIn.record(Instant.now().plusSeconds(120), 7, "com.fit.b");
        // Collects either the count or the error, so a failure shows up as a throwable in the
        // final comparison.
        List<Object> got = new ArrayList<>();

        HealthStepsManager.getInstance(host.app()).fetchTodayStepsOnce(new HealthStepsManager.SingleReadCallback() {
            @Override
            public void onSuccess(long stepsToday) {
                got.add(stepsToday);
            }

            @Override
            public void onError(Throwable throwable) {
                got.add(throwable);
            }
        });
        // Pumps until the callback has fired, for up to 100 steps of 100 ms.
        for (int i = 0; i < 100 && got.isEmpty(); i++) host.pump(100);

        assertEquals(List.of(1200L), got);
    }
}
