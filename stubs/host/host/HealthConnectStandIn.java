package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.health.connect.AggregateRecordsRequest;
import android.health.connect.AggregateRecordsResponse;
import android.health.connect.AggregateResult;
import android.health.connect.HealthConnectException;
import android.health.connect.HealthConnectManager;
import android.health.connect.TimeInstantRangeFilter;
import android.health.connect.aidl.IHealthConnectService;
import android.health.connect.datatypes.StepsRecord;
import android.os.OutcomeReceiver;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stand-in for the device's Health Connect service, behind the served connect-client library: a
 * Robolectric shadow of the platform's HealthConnectManager (registered in robolectric.properties),
 * published under the "healthconnect" service so the library finds Health Connect available. It
 * holds the step records it is given ({@code :steps <count> <source package> [<days ago>]}) and
 * answers aggregate calls from them, refusing without the read-steps permission that the device
 * has granted. The library reads granted health permissions from the app's package info, where the
 * host records the user's answers. Health Connect's own screen, opened from the app, lets the user
 * allow reading steps; {@code :healthrationale} opens the app's privacy page as Health Connect's
 * permission screen does.
 */
@Implements(HealthConnectManager.class)
public class HealthConnectStandIn {
    @RealObject
    private HealthConnectManager manager;

    private static final class Steps {
        final Instant time;
        final long count;
        final String source;

        Steps(Instant time, long count, String source) {
            this.time = time;
            this.count = count;
            this.source = source;
        }
    }

    private static final String HEALTH_APP = "com.google.android.apps.healthdata";
    private static final String READ_STEPS = "android.permission.health.READ_STEPS";
    private static final List<Steps> RECORDS = Collections.synchronizedList(new ArrayList<>());

    static void install() {
        ShadowServiceManager.addBinderService("healthconnect", IHealthConnectService.class,
                ReflectionHelpers.createNullProxy(IHealthConnectService.class));
        Host.COMMANDS.put("steps", HealthConnectStandIn::steps);
        Host.COMMANDS.put("healthrationale", (host, arg) -> host.app().startActivity(
                new Intent("androidx.health.ACTION_SHOW_PERMISSIONS_RATIONALE").setPackage(host.app().getPackageName())
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)));
        Host.EXTERNAL_APPS.add(HealthConnectStandIn::healthApp);
    }

    /** The device's Health Connect app comes with its service: the app can open it. */
    @Implementation
    protected void __constructor__(Context context, IHealthConnectService service) {
        Shadow.invokeConstructor(HealthConnectManager.class, manager,
                ClassParameter.from(Context.class, context), ClassParameter.from(IHealthConnectService.class, service));
        ComponentName home = new ComponentName(HEALTH_APP, HEALTH_APP + ".HomeActivity");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(home);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(home, launcher);
    }

    /** Health Connect's screen: the user allows the app to read steps there (unless :deny was said) and comes back. */
    private static boolean healthApp(Host host, Activity caller, Intent intent, int requestCode) {
        if (intent.getComponent() == null || !HEALTH_APP.equals(intent.getComponent().getPackageName())) return false;
        boolean allow = !host.denied.contains(READ_STEPS);
        System.out.println("SYSTEM Health Connect: read steps " + (allow ? "allowed" : "not allowed"));
        host.visit(() -> host.answer(READ_STEPS, allow));
        return true;
    }

    /** {@code :steps <count> <source package> [<days ago>]}: at the middle of the part of today gone by, that many days back. */
    private static void steps(Host host, String arg) {
        String[] a = arg.trim().split("\\s+");
        ZoneId zone = ZoneId.systemDefault();
        Instant midnight = LocalDate.now(zone).atStartOfDay(zone).toInstant();
        Instant time = midnight.plus(Duration.between(midnight, Instant.now()).dividedBy(2));
        record(time.minus(Duration.ofDays(a.length > 2 ? Integer.parseInt(a[2]) : 0)), Long.parseLong(a[0]), a[1]);
    }

    /** Keeps a step record that a source app wrote to Health Connect. */
    public static void record(Instant time, long count, String source) {
        RECORDS.add(new Steps(time, count, source));
    }

    @Resetter
    public static void reset() {
        RECORDS.clear();
    }

    @Implementation
    protected <T> void aggregate(AggregateRecordsRequest<T> request, Executor executor,
            OutcomeReceiver<AggregateRecordsResponse<T>, HealthConnectException> callback) {
        if (RuntimeEnvironment.getApplication().checkSelfPermission(READ_STEPS)
                != PackageManager.PERMISSION_GRANTED) {
            executor.execute(() -> callback.onError(new HealthConnectException(
                    HealthConnectException.ERROR_SECURITY, "Caller doesn't have " + READ_STEPS)));
            return;
        }
        TimeInstantRangeFilter range = (TimeInstantRangeFilter) request.getTimeRangeFilter();
        long total = 0;
        List<String> sources = new ArrayList<>();
        synchronized (RECORDS) {
            for (Steps s : RECORDS) {
                if (range.getStartTime() != null && s.time.isBefore(range.getStartTime())) continue;
                if (range.getEndTime() != null && !s.time.isBefore(range.getEndTime())) continue;
                total += s.count;
                if (!sources.contains(s.source)) sources.add(s.source);
            }
        }
        AggregateResult<Long> result = new AggregateResult<>(total).setDataOrigins(sources);
        AggregateRecordsResponse<T> response = new AggregateRecordsResponse<>(
                Map.of(StepsRecord.STEPS_COUNT_TOTAL.getAggregationTypeIdentifier(), result));
        executor.execute(() -> callback.onResult(response));
    }
}
