package CalvoRio;

/**
 * A page of rows a page cache holds; release gives up the rows once the page is dropped from the
 * cache.
 */
public interface CachePage {
   void release();
}
