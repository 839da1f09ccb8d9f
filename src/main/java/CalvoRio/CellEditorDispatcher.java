/*
 * Acts as the table's cell editor for rows backed by ColumnSpec.Entry, choosing a masked field for
 * secret entries, a combo box for entries with options, or a plain text field, and wrapping it in
 * a new DefaultCellEditor. The dispatcher listens to that field and commits on Enter, on focus
 * loss or on a combo selection. A commit looks up the row's entry again and passes its name and
 * the value to the single ValueListener. Mouse events go to the model before every edit is
 * allowed.
 */
package CalvoRio;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.EventListenerList;
import javax.swing.table.TableCellEditor;

class CellEditorDispatcher implements SelectionListener, ActionListener, FocusListener, TableCellEditor {

  private GridModel model;
  private EventListenerList listeners;
  private ValueListener listener;
  /**
   * Editor built by the latest getTableCellEditorComponent call; getCellEditorValue reads from it
   * and returns null before any row has been edited.
   */
  private TableCellEditor editor;

  public CellEditorDispatcher(GridModel model) {
    this.model = model;
    listeners = new EventListenerList();
  }

  public void setListener(ValueListener listener) {
    this.listener = listener;
  }

  public Object getCellEditorValue() {
    if (editor != null) {
      return editor.getCellEditorValue();
    }
    return null;
  }

  public boolean isCellEditable(EventObject event) {
    if (event instanceof MouseEvent) {
      // Every event starts editing; a mouse event is also passed to the model first.
      model.handleMouse((MouseEvent) event);
    }
    return true;
  }

  public boolean shouldSelectCell(EventObject event) {
    return true;
  }

  public boolean stopCellEditing() {
    // EventListenerList stores class and listener pairs, so the loop steps by two and reads each
    // listener at i + 1. This method itself never passes a value to the ValueListener.
    Object[] objects = listeners.getListenerList();
    for (int i = 0; i < objects.length; i += 2) {
      if (objects[i] == CellEditorListener.class) {
        ChangeEvent evt = new ChangeEvent(this);
        ((CellEditorListener)objects[i + 1]).editingStopped(evt);
      }
    }
    return true;
  }

  public void cancelCellEditing() {
  }

  public void addCellEditorListener(CellEditorListener l) {
    listeners.add(CellEditorListener.class, l);
  }

  public void removeCellEditorListener(CellEditorListener l) {
    listeners.remove(CellEditorListener.class, l);
  }

  public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
    // Rows whose data is not a ColumnSpec.Entry get no editor component (null).
    Object obj = model.getRowData(row);
    if (obj instanceof ColumnSpec.Entry) {
      ColumnSpec.Entry ce = (ColumnSpec.Entry) obj;
      JTextField component;
      if (ce.secret) {
        // Secret rows show the entry's stored value instead of the table's cell value.
        value = ce.value;
        // Each field keeps its row index, so commitValue can find the entry again when the field
        // fires.
        component = new PasswordField(row);
        component.addActionListener(this);
        component.addFocusListener(this);
        editor = new DefaultCellEditor(component);
      } else if (ce.hasOptions) {
        // The options must really be a String[]; any other array type fails this cast.
        String[] items = (String[]) ce.options;
        ComboField combo = new ComboField(row, items);
        editor = new DefaultCellEditor(combo);
        // The listener comes after the cell's value is preselected, so only the user's choice commits.
        Component shown = editor.getTableCellEditorComponent(table, value, isSelected, row, column);
        combo.addSelectionListener(this);
        return shown;
      } else {
        component = new TextField(row);
        component.addActionListener(this);
        component.addFocusListener(this);
        editor = new DefaultCellEditor(component);
      }
      return editor.getTableCellEditorComponent(table, value, isSelected, row, column);
    }
    return null;
  }

  public void focusGained(FocusEvent event) {

  }

  public void focusLost(FocusEvent event) {
    if (event.getSource() instanceof TextField) {
      TextField entry = (TextField) event.getSource();
      // Both Enter and focus loss commit, so one edit can reach the listener twice.
      commitValue(entry.row, entry.getText());
    } else if (event.getSource() instanceof PasswordField) {
      PasswordField entry = (PasswordField) event.getSource();
      commitValue(entry.row, new String(entry.getPassword()));
    }
  }

  public void actionPerformed(ActionEvent event) {
    if (event.getSource() instanceof TextField) {
      TextField entry = (TextField)event.getSource();
      commitValue(entry.row, entry.getText());
    } else if (event.getSource() instanceof PasswordField) {
      PasswordField entry = (PasswordField)event.getSource();
      commitValue(entry.row, new String(entry.getPassword()));
    }
  }

  @Override
  public void onComboSelected(Object obj) {
    if (obj instanceof ComboField) {
      ComboField combo = (ComboField) obj;
      // Combo selections commit at once, using the row stored in the ComboField.
      commitValue(combo.row, combo.selectedValue());
    }
  }

  private void commitValue(int index, String value) {
    Object obj = model.getRowData(index);
    if (obj instanceof ColumnSpec.Entry) {
      ColumnSpec.Entry entry = (ColumnSpec.Entry) obj;
      String name = entry.name;
      // With no listener set, edits are dropped.
      if (listener != null) {
        // Values that StringEscapes.isValidPath accepts are unescaped before they reach the
        // listener; all other values pass as typed.
        if (StringEscapes.isValidPath(value)) {
          value = StringEscapes.unescape(value);
        }
        listener.valueChanged(name, value);
      }
    }
  }

}
