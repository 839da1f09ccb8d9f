package cdata.sql;

/**
 * A result set that reads its rows a page at a time. setIndexWithinPage(-1) places the cursor
 * before the first row of the current page.
 */
public interface IPageResult extends IResultSet {
   boolean nextPage() throws Exception;

   boolean setIndexWithinPage(int index) throws Exception;

   int getRowsInPage() throws Exception;
}
