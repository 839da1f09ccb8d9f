package CalvoRio;

/**
 * The period over which an API call limit counts calls.
 */
public enum TimePeriod {
   SECOND, MINUTE, HOUR, DAY
}
