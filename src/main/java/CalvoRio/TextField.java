package CalvoRio;

import javax.swing.JTextField;

/**
 * A text field that knows the grid row it edits.
 */
class TextField extends JTextField
{
  final int row;

  TextField(int row)
  {
    this.row = row;
  }
}
