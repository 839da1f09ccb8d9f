package CalvoRio;

import java.util.List;

/**
 * The column nodes that belong to one table, with the index the table takes in the bound query.
 */
public interface ColumnOwnerNodes {
    int getIndex();

    void setIndex(int value);

    List<ColumnRef> asList();

    void addNode(ColumnRef node);
}
