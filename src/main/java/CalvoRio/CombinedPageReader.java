package CalvoRio;

/**
 * Client paging: the pages of a buffered reader, with a sequential reader of the same request
 * beside it.
 */
public class CombinedPageReader extends SimplePageReader {
   private final SequentialPageReader lazyReader;

   public CombinedPageReader(PropertySource connection, SimplePageReader cachedReader, SequentialPageReader lazyReader) {
      super(cachedReader.access, connection, cachedReader.plan, cachedReader.params, cachedReader.query,
            cachedReader.statement, cachedReader.root, cachedReader.requestType);
      this.lazyReader = lazyReader;
   }

   @Override
   public void close() {
      super.close();
      this.lazyReader.close();
   }
}
