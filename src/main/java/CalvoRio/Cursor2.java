package CalvoRio;

import java.util.ArrayList;
import java.util.List;

/**
 * A cursor over the rows of a data reader: a list whose items are lists of name/value items
 * (NameValueRow), each read as a row of those names and values. The rows are read when the cursor
 * is opened; ResultCursor hands it out as a Cursor.
 */
public class Cursor2 implements Cursor {
  private final List<Row> rows = new ArrayList<Row>();
  private int position = -1;
  private int rowCount;
  private int fetchSize;
  private int maxRows;
  private RowHandler handler;

  private Cursor2() {
  }

  /**
   * Opens a cursor for the user on the reader's rows; each row starts with the bound values. With
   * distinct, a row equal to one read before (the same items in any order) is skipped.
   */
  public static Cursor2 open(DataReader reader, String userId, Row bindings, RowHandler handler, Bookmark start,
      boolean distinct) throws EvaluationException {
    return read(reader, bindings, handler, start, distinct);
  }

  /**
   * Opens a cursor on the rows of a function's result stream, as for a user.
   */
  public static Cursor2 open(DataReader reader, ScalarFunction function, Row bindings, RowHandler handler,
      Bookmark start, boolean distinct) throws EvaluationException {
    return read(reader, bindings, handler, start, distinct);
  }

  /**
   * Reads every row; a cursor given a start bookmark stands on that row.
   */
  private static Cursor2 read(DataReader reader, Row bindings, RowHandler handler, Bookmark start, boolean distinct)
      throws EvaluationException {
    Cursor2 cursor = new Cursor2();
    List<NameValueRow> read = new ArrayList<NameValueRow>();
    reader.readListStart();
    while (reader.hasMoreItems()) {
      NameValueRow items = new NameValueRow();
      items.read(reader);
      if (distinct && read.contains(items))
        continue;
      read.add(items);
      Row row = RowFactory.create();
      if (bindings != null)
        for (Object name : bindings.getColumnIndexes().keySet())
          row.put((String) name, bindings.get((String) name));
      for (NameValue item : items.items)
        row.put(item.name, item.value);
      cursor.rows.add(row);
    }
    reader.readListEnd();
    cursor.rowCount = cursor.rows.size();
    cursor.handler = handler;
    if (start != null)
      cursor.position = start.getRow();
    return cursor;
  }

  @Override
  public int getRowCount() {
    return rowCount;
  }

  /**
   * Reads no more than this many of the rows.
   */
  @Override
  public void setRowCount(int rowCount) {
    this.rowCount = Math.min(rowCount, rows.size());
  }

  @Override
  public int getFetchSize() {
    return fetchSize;
  }

  /**
   * The rows are all read when the cursor opens, so the fetch size changes nothing.
   */
  @Override
  public void setFetchSize(int fetchSize) {
    this.fetchSize = fetchSize;
  }

  @Override
  public int getMaxRows() {
    return maxRows;
  }

  @Override
  public void setMaxRows(int maxRows) {
    this.maxRows = maxRows;
  }

  @Override
  public boolean moveNext() throws EvaluationException {
    return advance(-1);
  }

  @Override
  public boolean advance(int firstRow) throws EvaluationException {
    int last = maxRows > 0 ? Math.min(rowCount, maxRows) : rowCount;
    position = Math.min(firstRow >= 0 ? firstRow : position + 1, last);
    if (position >= last)
      return false;
    if (handler != null)
      handler.handleRow(rows.get(position));
    return true;
  }

  @Override
  public Row getCurrent() throws EvaluationException {
    return rowAt(position);
  }

  @Override
  public Row getNext() throws EvaluationException {
    return rowAt(position + 1);
  }

  @Override
  public Row getPrevious() throws EvaluationException {
    return rowAt(position - 1);
  }

  private Row rowAt(int index) {
    return index >= 0 && index < rowCount ? rows.get(index) : null;
  }

  @Override
  public void setHandler(RowHandler handler) {
    this.handler = handler;
  }

  @Override
  public void reset() throws EvaluationException {
    reset(null);
  }

  @Override
  public void reset(EvaluationException error) throws EvaluationException {
    position = -1;
    if (error != null)
      throw error;
  }

  @Override
  public boolean isEmpty() {
    return rows.isEmpty();
  }

  @Override
  public Bookmark getBookmark() {
    return new Bookmark(position);
  }

  @Override
  public short getRowIndex() {
    return (short) position;
  }
}
