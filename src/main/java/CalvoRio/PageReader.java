package CalvoRio;

import cdata.sql.IDataStatement;
import cdata.sql.SQLQuery;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Reads the rows of a script request a page at a time. A page is one run of the plan: the rows
 * it pushes, less the schema rows (those with "@isschema"), and its token, the last "rows@next"
 * value pushed. nextPage runs the plan again for the page after that token. Every reader of the
 * family buffers its page this way. A missing script gives no rows.
 */
public abstract class PageReader {
   protected final AbstractDriverAccess access;
   protected final PropertySource connection;
   protected final ExecutionPlan plan;
   protected final Hashtable params;
   protected final SQLQuery query;
   protected final IDataStatement statement;
   protected final Object root;
   protected final RequestType requestType;
   private final List<Row> rows = new ArrayList<Row>();
   private final List<Row> schemaRows = new ArrayList<Row>();
   private String token;
   private boolean loaded;

   protected PageReader(AbstractDriverAccess access, PropertySource connection, ExecutionPlan plan, Hashtable params,
         SQLQuery query, IDataStatement statement, Object root, RequestType requestType) {
      this.access = access;
      this.connection = connection;
      this.plan = plan;
      this.params = params;
      this.query = query;
      this.statement = statement;
      this.root = root;
      this.requestType = requestType;
   }

   private void load() throws Exception {
      if (!this.loaded) {
         this.loaded = true;
         readPage();
      }
   }

   private void readPage() throws Exception {
      this.rows.clear();
      this.schemaRows.clear();
      this.token = null;
      RequestExecutor executor = this.access.getMetaDataExecutor();
      PageDescriptor page = executor.findPageInfo((String) this.root);
      if (page == null) {
         return;
      }
      new RetrySettings(this.connection, () -> {
         executor.applyPageInfo(this.plan, page);
         return null;
      }).dispatch(true);
      for (Row row : this.plan.getRows()) {
         if (!StringUtil2.isEmpty(row.get("@isschema"))) {
            this.schemaRows.add(row);
            continue;
         }
         this.rows.add(row);
         for (String key : row.keys()) {
            if (StringUtil2.startsWithIgnoreCase(key, AbstractDriverAccess.ROWS_NEXT_KEY) && !StringUtil2.isEmpty(row.get(key))) {
               this.token = row.get(key);
            }
         }
      }
   }

   /**
    * The data rows of the current page; the list is refilled by nextPage.
    */
   public List<Row> getRows() throws Exception {
      load();
      return this.rows;
   }

   /**
    * The schema rows the script pushed for the current page.
    */
   public List<Row> getRowsCopy() throws Exception {
      load();
      return new ArrayList<Row>(this.schemaRows);
   }

   /**
    * Non-null when the rows arrive after the result is built; a buffering reader has them first.
    */
   public String getNextRowKey() {
      return null;
   }

   /**
    * The token of the page after the current one; null on the last page.
    */
   public String getToken() {
      return this.token;
   }

   public boolean hasRowSource() {
      return false;
   }

   /**
    * Reads the next page; false when the current page is the last.
    */
   public boolean nextPage() throws Exception {
      load();
      if (StringUtil2.isEmpty(this.token)) {
         return false;
      }
      this.plan.setPageToken(this.token);
      readPage();
      return true;
   }

   public void close() {
      this.rows.clear();
   }
}
