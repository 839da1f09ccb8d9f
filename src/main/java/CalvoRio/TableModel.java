package CalvoRio;

/**
 * The table a gathering column (ColumnBase) belongs to, with the options its rows are read with.
 */
public interface TableModel {
   ExecOptions getOptions();
}
