/*
 * Runs a caller's background work on a small shared thread pool and delivers its results on the
 * Android main thread. addSubscription builds two objects from one OnExecuteCallback: a
 * CallbackOnSubscribe, which calls onRun on a pool thread and then completes, and a
 * CallbackSubscriber, which forwards onNext and onError. It joins them through
 * SchedulersTransformer and subscribes at once. The resulting Subscription is stored under the
 * caller's key in a softly referenced map, which is rebuilt whenever the garbage collector has
 * cleared it.
 */
package com.dalrovo.launcher.util;

import android.support.annotation.NonNull;
import android.util.Log;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import rx.Observable;
import rx.Scheduler;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RxUtils {

    /**
     * Two fixed threads and a queue of 20 tasks. When both threads are busy and 20 tasks are
     * already waiting, DiscardOldestPolicy drops the longest-waiting task to make room for the new
     * one. The 1000 ms keep-alive only affects threads above the core size, and there are none
     * here because core and maximum are both 2.
     */
    private static final Executor THREAD_POOL_EXECUTOR_IO =
            new ThreadPoolExecutor(2, 2, 1000, TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<Runnable>(20),
                    new NamedThreadFactory(), new ThreadPoolExecutor.DiscardOldestPolicy());

    /**
     * Each call wraps the same shared pool, so every scheduler built here competes for the same
     * two threads.
     */
    private static Scheduler getSchedulersfromIOThread() {
        return Schedulers.from(THREAD_POOL_EXECUTOR_IO);
    }

    private static Scheduler getSchedulersfromMainThread() {
        return AndroidSchedulers.mainThread();
    }

    public static <T> Observable.Transformer<T, T> defaultSchedulers() {
        return new SchedulersTransformer<T>();
    }

    private static <T> Observable.OnSubscribe<T> getOnSubscribe(final OnExecuteCallback<T> onExecuteCallback) {
        return new CallbackOnSubscribe<T>(onExecuteCallback);
    }

    private static <T> Subscriber<T> getSubscriber(OnExecuteCallback<T> callback) {
        return new CallbackSubscriber<T>(callback);
    }


    /**
     * The key may be null, and callers pass null. HashMap keeps a single null key, so each
     * null-key call replaces the previously stored subscription.
     */
    public static <T> void addSubscription(Object key, OnExecuteCallback<T> action) {
        Subscriber<T> subscriber = getSubscriber(action);

        Observable.OnSubscribe<T> onSubscribe = getOnSubscribe(action);

        Observable<T> observable = Observable.create(onSubscribe);

        Observable.Transformer<T, T> transformer = RxUtils.defaultSchedulers();

        // Subscribing starts the work right away on a pool thread, so onRun may already be running
        // before the subscription is put into the map below.
        Subscription subscription = observable
                .compose(transformer)
                .subscribe(subscriber);

        // The soft reference can be cleared under memory pressure, which drops every stored
        // subscription. A fresh empty map is then created.
        if (RxUtils.softReferences == null || RxUtils.softReferences.get() == null) {
            RxUtils.softReferences = new SoftReference<>(
                    new HashMap<Object, Subscription>());
        }

        RxUtils.softReferences.get().put(key, subscription);
    }

    private static SoftReference<HashMap<Object, Subscription>> softReferences = new SoftReference<>(
            new HashMap<Object, Subscription>());

    /**
     * 子线程异步任务回调接口
     *
     * @param <T>
     */
    public interface OnExecuteCallback<T> {
        /**
         * Called on a pool thread. Values passed to subscriber.onNext reach onNext below on the
         * main thread.
         */
        void onRun(Subscriber<? super T> subscriber);

        void onNext(T t);

        void onError(Throwable e);
    }

    /**
     * The callback is stored without its type argument, so the values it emits are not
     * type-checked against T here.
     */
    static class CallbackOnSubscribe<T> implements Observable.OnSubscribe<T> {
        final OnExecuteCallback onExecuteCallback;

        CallbackOnSubscribe(OnExecuteCallback onExecuteCallback) {
            this.onExecuteCallback = onExecuteCallback;
        }

        @Override
        public void call(Subscriber<? super T> subscriber) {
            // With a null callback nothing is emitted, but the stream still completes.
            if (onExecuteCallback != null) {
                onExecuteCallback.onRun(subscriber);
            }
            // Completes after onRun returns, even if nothing was emitted. If onRun throws, this
            // line is not reached.
            subscriber.onCompleted();
        }
    }

    /**
     * Because of observeOn in SchedulersTransformer, onNext and onError run on the main thread.
     * Completion is ignored.
     */
    static class CallbackSubscriber<T> extends Subscriber<T> {
        final OnExecuteCallback onExecuteCallback;

        CallbackSubscriber(OnExecuteCallback onExecuteCallback) {
            this.onExecuteCallback = onExecuteCallback;
        }

        @Override
        public void onCompleted() {

        }

        @Override
        public void onError(Throwable e) {
            if (onExecuteCallback != null) {
                onExecuteCallback.onError(e);
            }
        }

        @Override
        public void onNext(T t) {
            if (onExecuteCallback != null) {
                onExecuteCallback.onNext(t);
            }
        }
    }

    static class SchedulersTransformer<T> implements Observable.Transformer<T, T> {
        @Override
        public Observable<T> call(rx.Observable<T> observable) {
            // The upstream work and its unsubscription run on the pool, and emissions are handed
            // over to the main thread.
            return observable.unsubscribeOn(getSchedulersfromIOThread())
                    .subscribeOn(getSchedulersfromIOThread())
                    .observeOn(getSchedulersfromMainThread());
        }
    }

    static class NamedThreadFactory implements ThreadFactory {
        /**
         * The counter starts at 0, so the first thread gets suffix 1. With a maximum pool size of
         * 2, new numbers only appear if a pool thread dies and is replaced.
         */
        private final AtomicInteger count = new AtomicInteger(0);

        NamedThreadFactory() {

        }

        @Override
        public Thread newThread(@NonNull Runnable target) {
            String name = "Create a new Thread ---" + count.incrementAndGet();
            Log.d("SchedulerBridge", "createNewThread-----------" + name);
            return new Thread(target, name);
        }
    }

}
