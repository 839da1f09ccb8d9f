/*
 * Adapts a Cursor2 to the Cursor interface, and both constructors open it from a DataReader with
 * the given bindings. Every Cursor method forwards to that wrapped cursor, so row position, counts
 * and fetch settings all live there. moveNext and the inner RowIterator both advance by calling
 * advance(-1). The iterator's hasNext does the advancing and next only reads the current row, so
 * callers must alternate exactly one hasNext with one next.
 */
package CalvoRio;

import java.util.Iterator;

/**
 * ResultCursor classes stream through query results 
 */
public class ResultCursor implements Cursor {
  /** The cursor the rows are read from */
  private Cursor2 cursor = null;

  /**
   * Creates a ResultCursor on a data reader.
   */
  public ResultCursor(DataReader dr, String userId, Row bindings) throws EvaluationException {
    // The constructors differ only in the second argument passed to Cursor2.open, a user id here
    // and a ScalarFunction in the other; the last three arguments are fixed.
    cursor = Cursor2.open(dr, userId, bindings, null, null, false);
  }

  /**
   * Creates a ResultCursor on a scalar function result stream.
   */
  public ResultCursor(DataReader dr, ScalarFunction f, Row bindings) throws EvaluationException {
    cursor = Cursor2.open(dr, f, bindings, null, null, false);
  }

  /** 
   * @see Cursor#getRowCount
   */
  @Override
  public int getRowCount() {
    return cursor.getRowCount();
  }

  /** 
   * @see Cursor#setRowCount
   */
  @Override
  public void setRowCount(int i) throws EvaluationException {
    cursor.setRowCount(i);
  }

  /** 
   * @see Cursor#getFetchSize
   */
  @Override
  public int getFetchSize() {
    return cursor.getFetchSize();
  }

  /** 
   * @see Cursor#setFetchSize
   */
  @Override
  public void setFetchSize(int i) throws EvaluationException {
    cursor.setFetchSize(i);
  }

  /** 
   * @see Cursor#getMaxRows
   */
  @Override
  public int getMaxRows() {
    return cursor.getMaxRows();
  }

  /** 
   * @see Cursor#setMaxRows
   */
  @Override
  public void setMaxRows(int i) throws EvaluationException {
    cursor.setMaxRows(i);
  }

  /** 
   * @return the underlying cursor.
   */
  public Cursor2 getCursor() {
    return cursor;
  }


  /** 
   * @see Cursor#moveNext
   */
  @Override
  public boolean moveNext() throws EvaluationException {
    // moveNext is advance with -1 as the first row, the same call the iterator uses.
    return cursor.advance(-1);
  }

  /** 
   * @see Cursor#advance
   */
  @Override
  public boolean advance(int firstRow) throws EvaluationException {
    return cursor.advance(firstRow);
  }

  /** 
   * @see Cursor#getCurrent
   */
  @Override
  public Row getCurrent() throws EvaluationException {
    return cursor.getCurrent();
  }

  /** 
   * @see Cursor#getNext
   */
  @Override
  public Row getNext() throws EvaluationException {
    return cursor.getNext();
  }

  /** 
   * @see Cursor#setHandler
   */
  @Override
  public void setHandler(RowHandler record) throws EvaluationException {
    cursor.setHandler(record);
  }

  /** 
   * @see Cursor#reset 
   */
  @Override
  public void reset() throws EvaluationException {
    // The cast selects the reset overload that takes an EvaluationException, passing no error.
    cursor.reset((EvaluationException)null);
  }

  @Override
  public void reset(EvaluationException ex) throws EvaluationException {
    cursor.reset(ex);
  }


  /** 
   * @see Cursor#getPrevious 
   */
  @Override
  public Row getPrevious() throws EvaluationException {
    return cursor.getPrevious();
  }

  /** 
   * @see Cursor#isEmpty
   */
  @Override
  public boolean isEmpty() {
    return cursor.isEmpty();
  }

  /**
   * This is an inner class, so it shares the enclosing cursor; several iterators move the same
   * position.
   */
  class RowIterator implements Iterator {

    @Override
    public boolean hasNext() {
      try {
        // hasNext moves the cursor, so calling it twice skips a row; checked errors are rethrown
        // as RuntimeException.
        return cursor.advance(-1);
      } catch (EvaluationException ex) {
        throw new RuntimeException(ex);
      }
    }

    public Row current() {
      
      try {
        return cursor.getCurrent();
      } catch (EvaluationException ex) {
        throw new RuntimeException(ex);
      }
    }

    @Override
    public void remove() {
      // The iterator is read-only; removal always throws.
      throw new RuntimeException("Remove is not supported.");
    }

    @Override
    public Object next() {
      // next does not advance, so calling it without hasNext returns the same current row again.
      return current();
    }
  };

  /**
   *  Iterates over the results.
   */
  @Override
  public Iterator<Row> iterator() {
    return new RowIterator();
  }

}
