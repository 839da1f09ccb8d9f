package CalvoRio;

import java.util.Iterator;

/**
 * Reads rows one at a time: a position that starts before the first row, the rows around it, the
 * counts that limit the reading, and the handler each row reached is handed to.
 */
public interface Cursor extends Iterable<Row> {
  /**
   * The number of rows the cursor reads (its rows, or fewer when set lower).
   */
  int getRowCount();

  void setRowCount(int rowCount) throws EvaluationException;

  /**
   * The number of rows read ahead at a time.
   */
  int getFetchSize();

  void setFetchSize(int fetchSize) throws EvaluationException;

  /**
   * The most rows the cursor moves through; 0 for no limit.
   */
  int getMaxRows();

  void setMaxRows(int maxRows) throws EvaluationException;

  /**
   * Moves to the next row; false past the last.
   */
  boolean moveNext() throws EvaluationException;

  /**
   * Moves to the row firstRow (counted from 0) when it is 0 or more, else to the next row; false
   * past the last.
   */
  boolean advance(int firstRow) throws EvaluationException;

  /**
   * The row at the position; null before the first row and past the last.
   */
  Row getCurrent() throws EvaluationException;

  /**
   * The row after the current one, without moving; null when there is none.
   */
  Row getNext() throws EvaluationException;

  /**
   * The row before the current one, without moving; null when there is none.
   */
  Row getPrevious() throws EvaluationException;

  /**
   * The handler each row the cursor moves to is handed to; null for none.
   */
  void setHandler(RowHandler handler) throws EvaluationException;

  /**
   * Moves back before the first row.
   */
  void reset() throws EvaluationException;

  /**
   * Moves back before the first row; an error given is the one that ended the reading, thrown
   * once the cursor is back.
   */
  void reset(EvaluationException error) throws EvaluationException;

  boolean isEmpty();

  /**
   * The rows from the current position on: hasNext moves the cursor and next reads the row it
   * moved to, so the two alternate.
   */
  @Override
  default Iterator<Row> iterator() {
    return new Iterator<Row>() {
      @Override
      public boolean hasNext() {
        try {
          return advance(-1);
        } catch (EvaluationException ex) {
          throw new RuntimeException(ex);
        }
      }

      @Override
      public Row next() {
        try {
          return getCurrent();
        } catch (EvaluationException ex) {
          throw new RuntimeException(ex);
        }
      }
    };
  }

  /**
   * Where the cursor stands, to come back to; none for a cursor that keeps no position of its own.
   */
  default Bookmark getBookmark() {
    return null;
  }

  /**
   * The position of the current row (-1 before the first).
   */
  default short getRowIndex() {
    return -1;
  }

  /**
   * The position of the current column in the row; -1 when the cursor reads whole rows.
   */
  default short getColumnIndex() {
    return -1;
  }
}
