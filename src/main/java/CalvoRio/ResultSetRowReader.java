/*
 * Adapts an IResultSet to the RowReader interface. The constructor stores the column names from
 * the result set metadata, next advances the cursor, and hasValue and getString read values of the
 * current row by index. Lookups by column name read the metadata again on each call and compare
 * names ignoring case. close releases the result set and then the separate closeable, ignoring any
 * failure of either, and getRowCount reports the row limit passed at construction.
 */
package CalvoRio;

import java.sql.Types;

import cdata.sql.ColumnInfo;
import cdata.sql.ErrorSource;
import cdata.sql.IResultSet;
import cdata.sql.ISupportClose;
import cdata.sql.SqlColumn;
import cdata.sql.SqlGeneralColumn;

final class ResultSetRowReader extends RowReader
{
    /**
     * Sentinel for rowLimit meaning no row count is known; getRowCount then throws a
     * NotImplemented error.
     */
    static final int NO_LIMIT = -1;
    
    private IResultSet resultSet;
    private ISupportClose closeable;
    
    private String[] columnNames;
    private int rowLimit;

    public ResultSetRowReader(ISupportClose closeable, IResultSet resultSet)
    {
    	this(closeable, resultSet, NO_LIMIT);
    }
    
    /**
     * Metadata failures are rethrown unchecked because the constructor declares no checked
     * exception; a null result set or null metadata gives an empty columnNames array.
     */
    public ResultSetRowReader(ISupportClose closeable, IResultSet resultSet, int rowLimit) 
    {
        this.closeable = closeable;
        this.resultSet = resultSet;
        this.rowLimit = rowLimit;
        
        ColumnInfo[] columns = null;
        int num = 0;
        try
        {
            if (this.resultSet != null)
            {
                columns = this.resultSet.getMetadata();
                num = (columns == null) ? 0 : columns.length;
            }
        }
        catch (Exception ex)
        {
            throw new RuntimeException(ex);
        }
    	columnNames = new String[num];
    	for (int i = 0; i < num; ++i)
    	{
    		columnNames[i] = columns[i].getColumnName();
    	}
    }
    
    /**
     * Returns the zero-based position of the first column whose name equals col ignoring case,
     * e.g. "id" matches a first column "ID" with 0, and -1 when there is no result set, no match
     * or reading the metadata throws.
     */
    @Override
    public int indexOfColumn(String col)
    {
        if (resultSet == null)
        {
            return -1;
        }
        
        try
        {
            ColumnInfo[] columns = resultSet.getMetadata();
            int numColumns = (columns == null) ? 0 : columns.length;
            for (int i = 0; i < numColumns; ++i) 
            {
                if (col.equalsIgnoreCase(columns[i].getColumnName()))
                {
                    return i;
                }
            }
        }
        catch (Exception ex)
        {
            return -1;
        }
        
        return -1;
    }

    @Override
    public int indexOfColumn(SqlColumn col)
    {
        // A plain general column is looked up by its column name, any other SqlColumn by its
        // alias.
        return indexOfColumn((col instanceof SqlGeneralColumn) ? col.getColumnName() : col.getAlias());
    }

    @Override
    public boolean next()
    {
        if (resultSet != null)
        {
            try
            {
                return resultSet.next();
            }
            catch (Exception ex)
            {
                throw new RuntimeException(ex);
            }
        }
        return false;
    }

    @Override
    public String[] getColumnNames()
    {
        return columnNames;
    }

    @Override
    public String[] getKeyColumns()
    {
        return null;
    }

    @Override
    public int getRowCount() throws EvaluationException
    {
        if (rowLimit == NO_LIMIT)
        {
            throw ErrorFactory.create("NotImplemented", "This feature is not yet implemented.", new Object[0]);
        }
        
        return rowLimit;
    }

    @Override
    public boolean hasValue(int n) throws EvaluationException
    {
        if (resultSet != null)
        {
            try
            {
                // The fetched value is discarded: a value counts as present whenever reading it
                // does not throw, so a null value still gives true.
                resultSet.getValue(n);
                return true;
            }
            catch (Exception ex)
            {
                throw SqlErrorFactory.wrap(ex, ErrorSource.BULK);
            }
        }
        return false;
    }

    @Override
    public String getString(int n) throws EvaluationException
    {
        // A negative index, such as the -1 from indexOfColumn, returns null without touching the
        // result set.
        if (n < 0) return null;
        
        if (resultSet != null)
        {
            try
            {
                // Asks the result set for the value as Types.VARCHAR and casts what it returns to
                // String.
                return (String)resultSet.getValue(n, Types.VARCHAR);
            }
            catch (Exception ex)
            {
                throw SqlErrorFactory.wrap(ex, ErrorSource.BULK);
            }
        }
        return null;
    }

    @Override
    public int readBytes(int n, byte[] array, int n2, int n3) throws EvaluationException
    {
        throw SqlErrorFactory.create(ErrorSource.BULK, "Not Implemented.");
    }

    @Override
    public void close()
            throws EvaluationException
    {
		// Each close runs in its own try block, so a failure closing the result set does not keep
		// the closeable from being closed.
		try
		{
			resultSet.close();
		}
		catch (Exception ex)
		{
		}
		try
		{
			closeable.close();
		}
		catch (Exception ex)
		{
		}
    }
}
