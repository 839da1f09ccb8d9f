package CalvoRio;

/**
 * A masked password field that knows the grid row it edits.
 */
class PasswordField extends MaskedPasswordField
{
  final int row;

  PasswordField(int row)
  {
    super(row);
    this.row = row;
  }
}
