/*
 * Supplies the current time in milliseconds, by default from the system clock, and derives
 * 100-nanosecond ticks from it.
 */
package CalvoRio;

interface Clock {
	void reset() throws RuntimeException;
	long currentMillis();

	/**
	 * The system clock.
	 */
	static Clock getInstance() {
		return SystemClock.INSTANCE;
	}

	/**
	 * The time in 100-nanosecond ticks since 0001-01-01 (UTC).
	 */
	default long getTicks() {
		// Example: currentMillis 0 gives 62,135,596,800,000 ms, times 10,000 is
		// 621,355,968,000,000,000 ticks.
		return (currentMillis() + 62_135_596_800_000L) * 10_000L;
	}

	final class SystemClock implements Clock {
		static final Clock INSTANCE = new SystemClock();

		@Override
		public void reset() {
		}

		@Override
		public long currentMillis() {
			return System.currentTimeMillis();
		}
	}
}
