package cdata.sql;

/**
 * Told by a paged result set when it moves to the next page and when a page ends.
 */
public interface INextPageWatcher {
   void onNextPage(Object sender) throws Exception;

   void onPageEnd(PageInfo pageInfo) throws Exception;
}
