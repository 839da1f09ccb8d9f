package CalvoRio;

/**
 * Told the new value of a named property when an edit is committed.
 */
interface ValueListener
{
  void valueChanged(String name, String value);
}
