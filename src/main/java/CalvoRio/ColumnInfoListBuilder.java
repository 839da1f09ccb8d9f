package CalvoRio;

import cdata.sql.ColumnInfo;

/**
 * The name the capability evaluator uses for a table's column list in
 * ConnectionContext.getTableInfoMap; the same thing as ColumnLookup.
 */
public class ColumnInfoListBuilder extends ColumnLookup {

    public ColumnInfoListBuilder(ColumnInfo[] columns) {
        super(columns);
    }
}
