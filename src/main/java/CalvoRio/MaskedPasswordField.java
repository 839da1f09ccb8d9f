/*
 * Password field that masks typed characters with '*'.
 */
package CalvoRio;

import javax.swing.JPasswordField;

class MaskedPasswordField extends JPasswordField
{
  public int row;

  public MaskedPasswordField(int row)
  {
    this.row = row;
  }

  @Override
  public void updateUI()
  {
    super.updateUI();
    // This runs after every UI delegate install, including look-and-feel switches, so the mask
    // stays '*'.
    setEchoChar('*');
  }
}
