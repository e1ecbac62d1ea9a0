/*
 * Gives the whole process one shared ThreadPoolExecutor through a singleton. getInstance creates
 * the executor when it is missing or shut down, and each new executor reuses the same bounded
 * queue. release shuts it down, so the next getInstance builds a new one. Tasks first run on up to
 * 4 core threads and then wait in a queue of 12. After that, extra threads start up to 20, and
 * then the oldest waiting task is dropped.
 */
package com.ali.painting.utils;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ThreadPoolManager {
    private static ThreadPoolManager manager = new ThreadPoolManager();

    //线程池创建参数
    private static final int CORE_POOL_SIZE = 4;

    private static final int MAX_POOL_SIZE = 20;

    /**
     * 60000 ms, which the time unit below makes one minute. Threads above the core count end after
     * being idle this long.
     */
    private static final int KEEPALIVE_TIME = 60 * 1000;

    private static final TimeUnit TIME_UNIT = TimeUnit.MILLISECONDS;

    private ThreadPoolExecutor mThreadPool;

    /**
     * With 4 core threads busy, 12 tasks can wait. The 17th task in flight starts a fifth thread,
     * and more start until there are 20.
     */
    private static final int QUEUE_CAPACITY = 12;

    private BlockingQueue<Runnable> mWorkQueue;
    
    /**
     * Runs when 20 threads are busy and the queue is full. It drops the oldest queued task and
     * retries the new one.
     */
    private RejectedExecutionHandler mRejectedExecutionHandler = new ThreadPoolExecutor.DiscardOldestPolicy();

    private ThreadPoolManager() {
        mWorkQueue = new ArrayBlockingQueue<Runnable>(QUEUE_CAPACITY);
    }

    public static ThreadPoolManager getInstance() {
        // After release(), isShutdown is true, so this call replaces the executor.
        if(manager.mThreadPool == null || manager.mThreadPool.isShutdown()) {
        	manager.mThreadPool = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE,
                KEEPALIVE_TIME, TIME_UNIT, manager.mWorkQueue,manager.mRejectedExecutionHandler);
        } 
        
        return manager;

    }

    public void execute(Runnable run) {
        // Needs getInstance to have created mThreadPool first, which happens when execute is
        // called on the instance getInstance returns.
        mThreadPool.execute(run);
    }

    public void release() {
        if(mThreadPool != null && !mThreadPool.isShutdown()) {
            mThreadPool.shutdown();
        }
    }


 }
