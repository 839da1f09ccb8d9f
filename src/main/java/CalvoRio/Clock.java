package CalvoRio;

/**
 * Millisecond time source that can be reset.
 */
interface Clock {
	void reset() throws RuntimeException;
	long currentMillis();
}
