/*
 * Exposes the list selection model that DefaultTreeSelectionModel keeps in a protected field.
 */
package CalvoRio;

import javax.swing.ListSelectionModel;
import javax.swing.tree.DefaultTreeSelectionModel;

class TreeSelectionHelper extends DefaultTreeSelectionModel {
    public TreeSelectionHelper() {
    }

    public ListSelectionModel getListSelectionModel() {
        return this.listSelectionModel;
    }
}
