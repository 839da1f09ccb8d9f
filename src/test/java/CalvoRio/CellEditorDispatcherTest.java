/*
 * Checks that the table cell editor picks its component from the row object: a password field for
 * a secret entry, a combo box for an entry with options, and none for anything else. Edits must
 * reach the change listener as name=value.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JTable;
import org.junit.jupiter.api.Test;

class CellEditorDispatcherTest {

  private final List<String> changes = new ArrayList<>();

  /**
   * The model returns the given objects as row data, and every committed change is recorded in
   * changes.
   */
  private CellEditorDispatcher dispatcher(Object... rows) {
    CellEditorDispatcher d = new CellEditorDispatcher(new GridModel() {
      public Object getRowData(int row) { return rows[row]; }
      public void handleMouse(MouseEvent event) { }
    });
    d.setListener((name, value) -> changes.add(name + "=" + value));
    return d;
  }

  @Test
  void secretRowGetsAPasswordFieldAndEnterCommits() {
    ColumnSpec.Entry secret = new ColumnSpec.Entry("Password", "old");
    secret.secret = true;
    CellEditorDispatcher d = dispatcher(secret, "not an entry");
    JTable table = new JTable(2, 2);
    // The field starts from the entry's own value, not the cell value passed in.
    PasswordField field = (PasswordField) d.getTableCellEditorComponent(table, "shown", false, 0, 1);
    assertEquals("old", new String(field.getPassword()));
    field.setText("x");
    // Pressing Enter commits, and the edited text then becomes the editor value too.
    field.postActionEvent();
    assertEquals(List.of("Password=x"), changes);
    assertEquals("x", d.getCellEditorValue());
    // Row 1 is a plain string, so no editor is offered.
    assertNull(d.getTableCellEditorComponent(table, "v", false, 1, 1));
  }

  @Test
  void optionsRowGetsAComboThatCommitsItsChoice() {
    ColumnSpec.Entry mode = new ColumnSpec.Entry("Mode", "a");
    mode.hasOptions = true;
    mode.options = new String[] {"a", "b"};
    CellEditorDispatcher d = dispatcher(mode);
    ComboField combo = (ComboField) d.getTableCellEditorComponent(new JTable(1, 2), "a", false, 0, 1);
    // Selecting an item commits at once; no action event is needed.
    combo.setSelectedItem("b");
    assertEquals(List.of("Mode=b"), changes);
  }
}
