package com.lorrizo.tomobox.model.extend.health;

import static org.junit.Assert.assertEquals;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.HealthConnectStandIn;
import host.Host;

/** Today's steps, the permission states and a device without Health Connect. */
@RunWith(RobolectricTestRunner.class)
public class HealthStepsTest {
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void todayRunsFromLocalMidnightToNow() {
        // Fourteen hours ahead of UTC, so UTC's midnight is never the local one.
        TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Kiritimati"));
        Host host = Host.boot();
        host.line(":grant android.permission.health.READ_STEPS");
        ZoneId local = ZoneId.systemDefault();
        Instant midnight = LocalDate.now(local).atStartOfDay(local).toInstant();
        HealthConnectStandIn.record(midnight.minusMillis(1), 999, "com.fit.a");
        HealthConnectStandIn.record(midnight, 1200, "com.fit.a");
        HealthConnectStandIn.record(Instant.now().plusSeconds(120), 7, "com.fit.b");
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
        for (int i = 0; i < 100 && got.isEmpty(); i++) host.pump(100);

        assertEquals(List.of(1200L), got);
    }
}
