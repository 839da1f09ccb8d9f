package cdata.sql;

/**
 * Passed to INextPageWatcher.onPageEnd when a result set has read the last row of a page.
 */
public class PageInfo {
}
