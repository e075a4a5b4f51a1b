package com.alnolix.de.jutils;

/**
 * A countdown timer: started with a duration in milliseconds, it tells how much time remains
 * and whether it has expired. Based on a monotonic clock.
 */
public class Timer
{
	private final String name_;
	private long duration_;
	private long start_;

	/**
	 * Starts a named timer of the given duration (ms).
	 */
	public Timer(String name, long durationMs)
	{
		name_ = name;
		restart(durationMs);
	}

	/**
	 * Starts an unnamed timer of the given duration (ms).
	 */
	public Timer(long durationMs)
	{
		this(null, durationMs);
	}

	private static long now()
	{
		return System.nanoTime() / 1000000L;
	}

	/**
	 * Starts again from now with a new duration (ms).
	 */
	public void restart(long durationMs)
	{
		duration_ = durationMs;
		start_ = now();
	}

	/**
	 * Starts again from now with the same duration.
	 */
	public void restart()
	{
		restart(duration_);
	}

	/**
	 * Milliseconds left before expiry, 0 once expired.
	 */
	public long getTimeRemaining()
	{
		long remaining = duration_ - (now() - start_);
		return remaining > 0 ? remaining : 0;
	}

	public boolean isExpired()
	{
		return getTimeRemaining() == 0;
	}

	/**
	 * Sleeps until the timer expires.
	 */
	public void waitUntilExpired()
	{
		long remaining;
		while ((remaining = getTimeRemaining()) > 0)
		{
			try
			{
				Thread.sleep(remaining);
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	public String getName()
	{
		return name_;
	}

	@Override
	public String toString()
	{
		return (name_ != null ? name_ : "Timer") + " (" + getTimeRemaining() + "/" + duration_ + " ms)";
	}
}
