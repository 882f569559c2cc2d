/*
 * Runs background work on one shared, lazily created worker pool with a bounded queue, plus a
 * single scheduler thread. execute and the one-argument submit wrap each task so a shared counter
 * rises on submission and falls when the task ends, or at once if the pool refuses it. The
 * callback form of submit computes on a worker, then hands onSuccess or onError to the scheduler
 * thread, which also runs delayed tasks. Shutdown stops both executors, but isShutdown and
 * isTerminated report only the worker pool.
 */
package com.lorrizo.tomobox.model.extend;

import com.lorrizo.tomobox.utils.Logger;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 线程池管理器，用于统一管理应用中的线程资源。
 * 使用单例模式确保全局只有一个线程池实例。
 */
public class ThreadPoolManager {

    /**
     * With a bounded LinkedBlockingQueue the executor adds threads beyond the core count only once
     * these slots are full, and it rejects a task once the queue is full and all maximum threads
     * are busy.
     */
    private static final int DEFAULT_QUEUE_CAPACITY = 1000;
    private static final int DEFAULT_KEEP_ALIVE = 60;
    /**
     * Follows the CPU count at class load; for example, 4 cores give 4 core and 8 maximum threads.
     */
    private static final int DEFAULT_CORE_POOL_SIZE = Runtime.getRuntime().availableProcessors();
    private static final int DEFAULT_MAX_POOL_SIZE = DEFAULT_CORE_POOL_SIZE * 2;

    /**
     * volatile so the double-checked locking in getInstance never hands out a reference to a
     * half-built instance.
     */
    private static volatile ThreadPoolManager instance;

    private final ThreadPoolExecutor executor;
    private final ScheduledExecutorService scheduler;
    /**
     * Counts from submission until the wrapper finishes, so queued tasks are included as well as
     * running ones; the callback form of submit and schedule leave it alone.
     */
    private final AtomicInteger taskCount = new AtomicInteger(0);

    /**
     * 私有构造函数，初始化线程池。
     */
    private ThreadPoolManager() {
        LinkedBlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>(DEFAULT_QUEUE_CAPACITY);
        ThreadFactory threadFactory = new ThreadFactory() {
            private final AtomicInteger threadId = new AtomicInteger(1);
            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r, "ThreadPoolManager-Worker-" + threadId.getAndIncrement());
            }
        };
        executor = new ThreadPoolExecutor(
                DEFAULT_CORE_POOL_SIZE,
                DEFAULT_MAX_POOL_SIZE,
                DEFAULT_KEEP_ALIVE,
                TimeUnit.SECONDS,
                workQueue,
                threadFactory,
                new ThreadPoolExecutor.AbortPolicy()
        );
        // Lets even core threads exit after 60 idle seconds, so an idle pool can drop to zero
        // threads.
        executor.allowCoreThreadTimeOut(true);
        scheduler = Executors.newSingleThreadScheduledExecutor(runnable ->
                new Thread(runnable, "ThreadPoolManager-Scheduler"));
    }

    /**
     * 获取单例实例。
     *
     * @return ThreadPoolManager 单例
     */
    public static ThreadPoolManager getInstance() {
        if (instance == null) {
            synchronized (ThreadPoolManager.class) {
                if (instance == null) {
                    instance = new ThreadPoolManager();
                }
            }
        }
        return instance;
    }

    /**
     * 提交异步任务到线程池执行。
     *
     * @param runnable 要执行的任务
     */
    public void execute(Runnable runnable) {
        taskCount.incrementAndGet();
        try {
            executor.execute(() -> {
                try {
                    runnable.run();
                } catch (Exception e) {
                    Logger.e("任务执行异常", e);
                } finally {
                    taskCount.decrementAndGet();
                }
            });
        } catch (RejectedExecutionException e) {
            // 任务被拒绝时不会执行 finally，需要回退计数
            taskCount.decrementAndGet();
            throw e;
        }
    }

    /**
     * 提交带返回值的任务。
     *
     * @param callable 要执行的任务
     * @param <T> 返回值类型
     * @return Future 表示异步计算结果
     */
    public <T> Future<T> submit(Callable<T> callable) {
        taskCount.incrementAndGet();
        try {
            return executor.submit(() -> {
                try {
                    // Exceptions from the callable are not logged here; they surface through the
                    // returned Future.
                    return callable.call();
                } finally {
                    taskCount.decrementAndGet();
                }
            });
        } catch (RejectedExecutionException e) {
            // 任务被拒绝时不会执行 finally，需要回退计数
            taskCount.decrementAndGet();
            throw e;
        }
    }

    /**
     * 提交带回调的异步任务。
     *
     * @param task 要执行的任务
     * @param callback 结果回调接口
     * @param <T> 返回值类型
     */
    public <T> void submit(Callable<T> task, ResultCallback<T> callback) {
        // Leaves taskCount untouched, and a rejection from the pool propagates to the caller.
        executor.execute(() -> {
            T result = null;
            Exception exception = null;
            try {
                result = task.call();
            } catch (Exception e) {
                exception = e;
            }
            // With a null callback, both the result and any exception are dropped.
            if (callback != null) {
                T finalResult = result;
                Exception finalException = exception;
                // Callbacks run one at a time on the scheduler thread, so a slow callback delays
                // other callbacks and scheduled tasks.
                scheduler.execute(() -> {
                    if (finalException != null) {
                        callback.onError(finalException);
                    } else {
                        callback.onSuccess(finalResult);
                    }
                });
            }
        });
    }

    /**
     * 提交延迟任务。
     *
     * @param runnable 要执行的任务
     * @param delayMs 延迟时间（毫秒）
     * @return ScheduledFuture 用于取消任务
     */
    public ScheduledFuture<?> schedule(Runnable runnable, long delayMs) {
        return scheduler.schedule(runnable, delayMs, TimeUnit.MILLISECONDS);
    }

    /**
     * 获取当前运行中的任务数量。
     *
     * @return 任务数量
     */
    public int getRunningTaskCount() {
        return taskCount.get();
    }

    /**
     * 关闭线程池。
     */
    public void shutdown() {
        // After this, result callbacks that reach scheduler.execute are refused as well.
        executor.shutdown();
        scheduler.shutdown();
    }

    /**
     * 立即关闭线程池，尝试停止所有正在执行的任务。
     */
    public void shutdownNow() {
        executor.shutdownNow();
        scheduler.shutdownNow();
    }

    /**
     * 检查线程池是否已关闭。
     *
     * @return 是否关闭
     */
    public boolean isShutdown() {
        return executor.isShutdown();
    }

    /**
     * 检查线程池是否已终止。
     *
     * @return 是否终止
     */
    public boolean isTerminated() {
        return executor.isTerminated();
    }

    /**
     * 异步结果回调接口。
     *
     * @param <T> 结果类型
     */
    public interface ResultCallback<T> {
        void onSuccess(T result);
        void onError(Exception e);
    }
}
