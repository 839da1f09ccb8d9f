package CalvoRio;

import cdata.sql.INextPageWatcher;
import cdata.sql.IResultSet;

/**
 * A result read page by page: when the inner result's rows are read, the page reader fetches the
 * next page into the same rows, and the watchers hear of each page as it starts.
 */
public class PagedResultSetWrapper extends PagedResultSet {
   private final AbstractResultSet inner;
   private PageReader reader;
   private boolean started;

   public PagedResultSetWrapper(PropertySource connection, AbstractResultSet inner) {
      super((ConnectionSettings) connection, inner);
      this.inner = inner;
   }

   /**
    * maxPages caps the pages a prefetching reader keeps; -1 for no cap.
    */
   public PagedResultSetWrapper open(PageReader reader, int maxPages) {
      this.reader = reader;
      return this;
   }

   public IResultSet build() throws Exception {
      this.metadata = this.inner.getMetadata();
      return this;
   }

   @Override
   public PageReader getPageInfo() {
      return this.reader;
   }

   @Override
   public boolean next() throws Exception {
      if (!this.started) {
         this.started = true;
         firePage();
      }
      while (!this.inner.next()) {
         if (this.reader == null || !this.reader.nextPage()) {
            return false;
         }
         this.inner.reset(null);
         firePage();
      }
      return true;
   }

   private void firePage() throws Exception {
      for (INextPageWatcher watcher : getNextPageWatchers()) {
         watcher.onNextPage(this);
      }
   }

   @Override
   public boolean previous() throws Exception {
      return this.inner.previous();
   }

   @Override
   public boolean absolute(int row) throws Exception {
      return this.inner.absolute(row);
   }

   @Override
   public Object getValue(int column) throws Exception {
      return this.inner.getValue(column);
   }

   @Override
   public Object getValue(int column, int targetType) throws Exception {
      return this.inner.getValue(column, targetType);
   }

   @Override
   public void close() throws Exception {
      super.close();
      if (this.reader != null) {
         this.reader.close();
      }
   }
}
