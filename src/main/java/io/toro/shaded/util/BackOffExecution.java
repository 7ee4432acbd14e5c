package io.toro.shaded.util;

/**
 * Stateful per run; callers stop retrying once nextBackOff returns STOP.
 */
public interface BackOffExecution {

	/**
	 * The value to return when no next back off is available.
	 * @see #nextBackOff()
	 */
	long STOP = -1;

	/**
	 * 获取下一次返回的值，返回-1代表停止
	 */
	long nextBackOff();
}
