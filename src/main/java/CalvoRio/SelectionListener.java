package CalvoRio;

/**
 * Told when a choice is made in a ComboField; the source is the field itself.
 */
interface SelectionListener
{
  void onComboSelected(Object source);
}
