/*
 * Creates a fixed-size thread pool whose threads all run at one given priority.
 */
package com.qihoo.yunpan.sdk.android.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

//线程池工具，按指定优先级创建固定大小线程池
public class ThreadUtil
{
	public ThreadUtil()
	{
	}

	public ExecutorService getThreadPool(int threadNum, int priority)
	{
		// Priority is clamped to 1..10 and size to at least 1, so priority 20 and size 0 give one
		// thread at priority 10.
		final int p = Math.max(Thread.MIN_PRIORITY, Math.min(Thread.MAX_PRIORITY, priority));
		return Executors.newFixedThreadPool(Math.max(1, threadNum), new ThreadFactory()
		{
			public Thread newThread(Runnable r)
			{
				Thread thread = new Thread(r);
				thread.setPriority(p);
				return thread;
			}
		});
	}
}
