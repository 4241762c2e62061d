package com.mathworks.toolbox.javabuilder.internal;

import java.awt.EventQueue;
import java.awt.SecondaryLoop;
import java.awt.Toolkit;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * Runs runtime calls made on the event dispatch thread without freezing it.
 */
public class MCRThreadUtilities
{
	/**
	 * Runs the call on a worker thread while the event dispatch thread keeps dispatching events,
	 * and returns its result or throws what it threw.
	 */
	public static Object runWhilePumpingEventQueue(Callable<Object> call) throws Exception
	{
		final FutureTask<Object> task = new FutureTask<Object>(call);
		if (!EventQueue.isDispatchThread()) {
			// Off the event dispatch thread, the call simply runs on the calling thread.
			task.run();
		} else {
			final SecondaryLoop loop = Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop();
			new Thread(new Runnable() {
				public void run() {
					task.run();
					// Posted as an event, so it is dispatched inside the loop even when the call
					// ends before enter() is reached.
					EventQueue.invokeLater(new Runnable() {
						public void run() {
							loop.exit();
						}
					});
				}
			}, "Runtime call from event dispatch thread").start();
			// Blocks this thread but keeps dispatching events until exit() is called.
			loop.enter();
		}
		try {
			return task.get();
		} catch (ExecutionException e) {
			// Unwrapped so that callers see the call's own exception, not an ExecutionException.
			Throwable cause = e.getCause();
			if (cause instanceof Exception)
				throw (Exception) cause;
			throw (Error) cause;
		}
	}
}
