package cdata.sql;

/**
 * The table types a provider counts as tables (the rest are views), supplied under
 * DbOptions.CustomizedTableTypeExtension.
 */
public interface ITableTypeExtension {
   String[] getTableTypes();
}
