package CalvoRio;

import java.util.ArrayList;
import java.util.List;
import javax.swing.JComboBox;

/**
 * A combo box of choices for one grid row; a choice is passed on to its SelectionListeners.
 */
class ComboField extends JComboBox<String>
{
  final int row;
  private final List<SelectionListener> selectionListeners = new ArrayList<>();

  ComboField(int row, String[] items)
  {
    super(items);
    this.row = row;
    addActionListener(e -> {
      for (SelectionListener l : selectionListeners)
        l.onComboSelected(this);
    });
  }

  void addSelectionListener(SelectionListener listener)
  {
    selectionListeners.add(listener);
  }

  String selectedValue()
  {
    Object item = getSelectedItem();
    return item == null ? null : item.toString();
  }
}
