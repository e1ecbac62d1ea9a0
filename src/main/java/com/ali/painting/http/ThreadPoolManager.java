/*
 * Holds one process-wide ThreadPoolExecutor behind a statically created singleton. getInstance
 * builds the pool lazily, or rebuilds it after release shut it down, reusing the same bounded
 * queue and discard-oldest handler. execute relies on getInstance having run first so the pool
 * exists.
 */
package com.ali.painting.http;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 线程池管理，使用了单例的单例作用，在此函数中封装
 *
 */
public final class ThreadPoolManager {
	// 线程池维护线程的最少数量
	private final static int CORE_POOL_SIZE = 4;

	// 线程池维护线程的最大数量
	private final static int MAX_POOL_SIZE = 20;

	// 线程池维护线程所允许的空闲时间
	private final static int KEEPALIVE_TIME = 60 * 1000;

	// 使当前Runnable任务的队列容量为12
	private final static int QUEUE_CAPACITY = 12;

	private final static TimeUnit TIME_UNIT = TimeUnit.MILLISECONDS;
	// 此handler可以被继承后发挥作用
	private RejectedExecutionHandler mRejectedExecutionHandler = new ThreadPoolExecutor.DiscardOldestPolicy();

	/** 线程池实体 **/
	private ThreadPoolExecutor mThreadPool;
	// 此声明为FIFO，先入先出队列
	private BlockingQueue<Runnable> mWorkQueue;

	/** 返回值对象 */
	private static ThreadPoolManager manager;

	// 静态创建本类的单例对象
	static {
		manager = new ThreadPoolManager();
	}

	/*
	 * 防止其他构造函数创建ThreadPoolManager的实体。 此方法中可以决定哪些Runnable应该在调度存储在blockingQueue中。
	 * blockingQueue：储存哪些运行的blockingQueue要执行什么工作 mRejectedExecutionHandler：当运行被阻止在没有运行执行,这是最后一个中，
	 * 而且，当线程池和工作队列这个处理程序的工作时，此handler产生作用
	 */
	private ThreadPoolManager() {
		super();
		// 初始化工作队列（ArrayBlockingQueue）的容量
		mWorkQueue = new ArrayBlockingQueue<Runnable>(QUEUE_CAPACITY);
	}

	public static ThreadPoolManager getInstance() {
		// 线程池不存在或已关闭时重新创建
		if (manager.mThreadPool == null || manager.mThreadPool.isShutdown()) {
			manager.mThreadPool = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE,
					KEEPALIVE_TIME, TIME_UNIT,
					manager.mWorkQueue,
					manager.mRejectedExecutionHandler);
		}
		return manager;
	}

	/**
	 * 用于向线程池提交任务，
	 * mThreadPool.execute(run)
	 * 
	 * @param run
	 *            Runnable
	 */
	public void execute(Runnable run) {
		mThreadPool.execute(run);
	}

	/**
	 * 关闭ThreadPoolManager实体
	 */
	public void release() {
		if (mThreadPool != null && !mThreadPool.isShutdown()) {
			// Shutdown lets queued and running tasks finish; the next getInstance call then builds
			// a fresh executor.
			mThreadPool.shutdown();
		}
	}

}
