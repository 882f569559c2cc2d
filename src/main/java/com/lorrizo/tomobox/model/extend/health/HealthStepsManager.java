/*
 * Process-wide singleton that reads today's step total from Health Connect on one daemon scheduler
 * thread and posts results to the main thread. start schedules an immediate pollOnce. Each poll
 * lazily obtains a client, reads from local midnight to now, then handleSuccess or handleFailure
 * schedules the next poll, so a single chain of futures runs at a time. pollingFuture, guarded by
 * lock, marks that chain as live. stop ends the chain, and release also shuts the thread and
 * clears the singleton so the next getInstance builds a fresh manager.
 */
package com.lorrizo.tomobox.model.extend.health;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCaller;
import androidx.activity.result.ActivityResultLauncher;
import androidx.health.connect.client.HealthConnectClient;
import androidx.health.connect.client.PermissionController;
import androidx.health.connect.client.permission.HealthPermission;
import androidx.health.connect.client.records.StepsRecord;

import com.lorrizo.tomobox.utils.Logger;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Collections;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import kotlin.jvm.JvmClassMappingKt;

/**
 * 封装 Health Connect 步数读取与轮询的工具类：
 * <p>
 * 1. 检测设备是否安装并可用 Health Connect。
 * 2. 暴露权限请求 Contract，由 Activity/Fragment 注册并处理授权结果。
 * 3. 启动轮询后按以下策略更新步数：
 * - 先立即读取，再按 1 分钟节奏轮询。
 * - 读取失败时采用指数退避（2s→4s→8s…封顶 15 分钟），成功后恢复节奏；权限异常时 5 分钟后重试。
 * - 失败会把异常向上层回调，方便 UI 提示用户。
 * 4. 调用 {@link #stop()} 停止轮询，下次再调用 {@link #start(StepsListener)} 恢复。
 */
public final class HealthStepsManager {


    // Health Connect 授权结果回调
    @FunctionalInterface
    public interface PermissionResultCallback {
        /**
         * granted is true only when every permission in STEPS_READ_PERMISSIONS is in
         * grantedPermissions.
         */
        void onResult(boolean granted, Set<String> grantedPermissions);
    }

    // 每次同步成功或失败的回调
    public interface StepsListener {
        /**
         * Posted on the main thread, and only when the total differs from the last value delivered
         * since start.
         */
        void onStepsUpdated(long steps);

        void onError(Throwable throwable);
    }

    // 单次读取的回调
    public interface SingleReadCallback {
        void onSuccess(long stepsToday);

        void onError(Throwable throwable);
    }

    // 需要使用的步数读权限
    public static final Set<String> STEPS_READ_PERMISSIONS = Collections.singleton(
            HealthPermission.getReadPermission(JvmClassMappingKt.getKotlinClass(StepsRecord.class))
    );
    /**
     * Used for the SDK status check, the launch intent and the store page fallback.
     */
    private static final String HEALTH_CONNECT_PACKAGE = "com.google.android.apps.healthdata";
    private static final long NORMAL_POLL_INTERVAL_MS = TimeUnit.MINUTES.toMillis(1);
    private static final long INITIAL_BACKOFF_MS = 2_000L;
    private static final long MAX_BACKOFF_MS = TimeUnit.MINUTES.toMillis(15);
    /**
     * Caps the shift exponent in nextBackoffDelay, which keeps 1L << attempts far from overflow;
     * MAX_BACKOFF_MS already caps the delay from the tenth consecutive failure on.
     */
    private static final int MAX_RETRY = 10;

    private final Context appContext;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Polls and one-off reads run on this single thread, so they never overlap, and the daemon
     * flag keeps the thread from holding the process open.
     */
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "health-steps-poll");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Orders start, stop and the reschedule checks that run on the scheduler thread around
     * pollingFuture.
     */
    private final Object lock = new Object();

    // 当前的 Health Connect SDK 客户端，初始化后复用。
    private volatile HealthConnectClient healthConnectClient;
    // 步数回调
    private volatile StepsListener stepsListener;
    // 是否已释放
    private volatile boolean released = false;
    // 最新的上一次的步数
    private volatile long lastSteps = -1L;
    /**
     * Consecutive failures; reset by a success, by stop and by a SecurityException.
     */
    private volatile int retryCount = 0;
    private ScheduledFuture<?> pollingFuture;

    // 初始化：保存 ApplicationContext，避免持有 Activity 引发泄漏
    private HealthStepsManager(Context context) {
        this.appContext = context;
    }

    // 单例
    public static HealthStepsManager getInstance(Context context) {
        // Only the first call's context is kept; later contexts are ignored until release clears
        // the instance.
        if (Holder.INSTANCE == null) {
            synchronized (HealthStepsManager.class) {
                if (Holder.INSTANCE == null) {
                    Holder.INSTANCE = new HealthStepsManager(context.getApplicationContext());
                }
            }
        }
        return Holder.INSTANCE;
    }

   public static boolean isHealthConnectAvailable(Context context){
            int statusCode = HealthConnectClient.getSdkStatus(context,HEALTH_CONNECT_PACKAGE);
            Logger.i("HealthConnectStatus",statusCode);
            return statusCode== HealthConnectClient.SDK_AVAILABLE;
    }

    // 注册一个权限请求 Launcher（由 Activity/Fragment 在 onCreate/onCreateView 之前注册）
    public static ActivityResultLauncher<Set<String>> registerPermissionLauncher(
            ActivityResultCaller caller,
            PermissionResultCallback callback) {
        // registerForActivityResult must be called before the caller is started. A null result is
        // treated as no permissions granted.
        return caller.registerForActivityResult(
                PermissionController.createRequestPermissionResultContract(),
                granted -> {
                    Set<String> safe = (granted == null)
                            ? Collections.emptySet()
                            : granted;
                    boolean allGranted = safe.containsAll(STEPS_READ_PERMISSIONS);
                    callback.onResult(allGranted, safe);
                }
        );
    }

   //启动轮询
    public void start(StepsListener listener) {
        if (released) {
            return;
        }
        this.stepsListener = listener;
        // Reset on every start, even when a chain is already running, so the next read is
        // delivered again.
        lastSteps = -1L;
        synchronized (lock) {
            // A second start while polling only swaps the listener and schedules nothing.
            if (pollingFuture == null || pollingFuture.isDone()) {
                scheduleNextPoll(0L);
            }
        }
    }

    //停止轮询
    public void stop() {
        // Cleared first so callbacks already posted to the main thread find no listener and are
        // dropped.
        this.stepsListener = null;
        synchronized (lock) {
            if (pollingFuture != null) {
                // Interrupts a read in progress; the null value tells handleSuccess and
                // handleFailure not to schedule again.
                pollingFuture.cancel(true);
                pollingFuture = null;
            }
            retryCount = 0;
        }
    }

    //释放
    public void release() {
        // Set before stop so a poll starting now returns at once.
        released = true;
        stop();
        scheduler.shutdownNow();
        healthConnectClient = null;
        // A later getInstance creates a new manager with a new scheduler.
        Holder.INSTANCE = null;
    }

    /**
     * The availability check repeats on every call until a client is created. An exception from
     * getOrCreate also yields null, and the caller reports that as a failure.
     */
    private HealthConnectClient ensureClientOrNull() {
        if (healthConnectClient != null) {
            return healthConnectClient;
        }
        if(!isHealthConnectAvailable(appContext)){
            return null;
        }
        try {
            healthConnectClient = HealthConnectClient.getOrCreate(appContext);
            return healthConnectClient;
        }catch (Throwable ignore){
            return null;
        }
    }

    private void scheduleNextPoll(long delayMs) {
        // When this returns early, pollingFuture keeps its previous value.
        if (released || scheduler.isShutdown()) {
            return;
        }
        //延时delayMs/单位毫秒
        pollingFuture = scheduler.schedule(this::pollOnce, delayMs, TimeUnit.MILLISECONDS);
    }

    private void pollOnce() {
        if (released) {
            return;
        }
        HealthConnectClient client = ensureClientOrNull();
        if (client == null) {
            // An unavailable client goes through handleFailure, so it is retried with backoff
            // rather than ending the chain.
            handleFailure(new IllegalStateException("HealthConnectClient not available"));
            return;
        }
        try {
            long stepsToday = readTodayStepsBlocking(client);
            handleSuccess(stepsToday);
        } catch (Throwable e) {
            handleFailure(e);
        }
    }

    private void handleSuccess(long stepsToday) {
        retryCount = 0;
        // lastSteps changes only while a listener is set, so getCachedTodaySteps does not track
        // reads made without one.
        if (stepsListener != null && stepsToday != lastSteps) {
            lastSteps = stepsToday;
            mainHandler.post(() -> {
                // The listener is read again on the main thread, so a stop between the post and
                // this run suppresses delivery.
                StepsListener currentStepsListener = stepsListener;
                if (currentStepsListener != null) {
                    currentStepsListener.onStepsUpdated(stepsToday);
                }
            });
        }
        synchronized (lock) {
            // stop() clears pollingFuture, so a read that finishes after it schedules nothing.
            if (!released && pollingFuture != null) {
                scheduleNextPoll(NORMAL_POLL_INTERVAL_MS);
            }
        }
    }

    private void handleFailure(Throwable error) {
        if (stepsListener != null) {
            mainHandler.post(() -> {
                StepsListener currentStepsListener = stepsListener;
                if (currentStepsListener != null) {
                    currentStepsListener.onError(error);
                }
            });
        }

        long delay;
        // Permission errors wait a fixed five minutes and reset the counter, so backoff starts
        // again from two seconds once access is granted.
        if (error instanceof SecurityException) {
            delay = TimeUnit.MINUTES.toMillis(5);
            retryCount = 0;
        } else if (error instanceof RemoteException) {
            delay = nextBackoffDelay();
        } else {
            delay = nextBackoffDelay();
        }

        synchronized (lock) {
            // stop() clears pollingFuture, so a read that finishes after it schedules nothing.
            if (!released && pollingFuture != null) {
                scheduleNextPoll(delay);
            }
        }
    }

    /**
     * The post-increment uses the old count: 0 gives 2000 ms, 1 gives 4000 ms, 8 gives 512000 ms,
     * and 9 gives min(1024000, 900000), so 900000 ms.
     */
    private long nextBackoffDelay() {
        int attempts = Math.min(retryCount++, MAX_RETRY);
        long multiplier = 1L << attempts;
        return Math.min(INITIAL_BACKOFF_MS * multiplier, MAX_BACKOFF_MS);
    }

    /**
     * The window runs from the start of today in the system zone up to now. At 14:30 local time it
     * covers 00:00 to 14:30. Both callers run on the scheduler thread.
     */
    private long readTodayStepsBlocking(HealthConnectClient client) throws Exception {
        ZoneId zoneId = ZoneId.systemDefault();
        Instant start = LocalDate.now(zoneId)
                .atStartOfDay(zoneId)
                .toInstant();
        Instant end = Instant.now();
        return HealthConnectBlocking.getTodayStepsBlocking(client, start, end);
    }

    /**
     * Returns -1 until a poll has delivered a value since the last start; fetchTodayStepsOnce
     * never updates it.
     */
    public long getCachedTodaySteps() {
        return lastSteps;
    }

    /**
     * The read is queued on the polling thread, so it waits behind a running poll. It leaves
     * lastSteps and retryCount untouched, and every outcome is posted to the main thread.
     */
    public void fetchTodayStepsOnce(SingleReadCallback callback) {
        if (released) {
            mainHandler.post(() -> callback.onError(new IllegalStateException("HealthStepsManager already released")));
            return;
        }
        if (scheduler.isShutdown()) {
            mainHandler.post(() -> callback.onError(new IllegalStateException("Scheduler already shutdown")));
            return;
        }
        scheduler.execute(() -> {
            HealthConnectClient client = ensureClientOrNull();
            if (client == null) {
                postSingleError(callback, new IllegalStateException("HealthConnectClient not available"));
                return;
            }
            try {
                long stepsToday = readTodayStepsBlocking(client);
                mainHandler.post(() -> callback.onSuccess(stepsToday));
            } catch (Throwable throwable) {
                postSingleError(callback, throwable);
            }
        });
    }

    private void postSingleError(SingleReadCallback callback, Throwable throwable) {
        mainHandler.post(() -> callback.onError(throwable));
    }

    // 单次检测
    public void checkStepsPermission(Consumer<Boolean> onGranted) {
        // When no client is available, the callback runs synchronously on the calling thread with
        // false.
        ensureClientOrNull();
        if (healthConnectClient == null) {
            onGranted.accept(false);
            return;
        }
        HealthPermissionKt.checkPermissionsAsync(Objects.requireNonNull(healthConnectClient), STEPS_READ_PERMISSIONS, onGranted);
    }

    /**
     * Opens Health Connect if a launch intent exists. Otherwise it shows a toast and opens the
     * store page for the package, logging any exception that opening the store page throws.
     */
    public static void openHealthConnectApp(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage(HEALTH_CONNECT_PACKAGE);
        if (intent != null) {
            context.startActivity(intent);
        } else {
            Toast.makeText(context, "Health Connect 未安装", Toast.LENGTH_SHORT).show();
            try {
                Uri uri = Uri.parse("market://details?id=" + HEALTH_CONNECT_PACKAGE);
                Intent marketIntent = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(marketIntent);
            } catch (Exception e) {
                Logger.e(e.getMessage());
            }

        }
    }

    // 单例持有者，懒加载
    private static class Holder {
        /**
         * Set by getInstance and cleared by release.
         */
        private static volatile HealthStepsManager INSTANCE;
    }
}
