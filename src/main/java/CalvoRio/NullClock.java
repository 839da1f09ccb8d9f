package CalvoRio;

/**
 * A clock that never runs: reset does nothing and the time is always 0.
 */
class NullClock implements Clock {
  @Override
  public void reset() {
  }

  @Override
  public long currentMillis() {
    return 0L;
  }
}
