package CalvoRio;

import java.awt.event.MouseEvent;

/**
 * The model behind a property grid: the data object of each row, and the mouse events that reach
 * a cell before it is edited.
 */
interface GridModel
{
  Object getRowData(int row);

  void handleMouse(MouseEvent event);
}
