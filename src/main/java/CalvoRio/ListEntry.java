package CalvoRio;

/**
 * Marker interface with no members for an element of a ListBase.
 */
interface ListEntry
{
}
