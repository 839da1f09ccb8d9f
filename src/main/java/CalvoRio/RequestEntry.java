package CalvoRio;

/**
 * One entry of a RequestBundle.
 */
class RequestEntry
{
}
