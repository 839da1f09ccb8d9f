package CalvoRio;

import cdata.sql.ColumnInfo;
import cdata.sql.ErrorSource;
import cdata.sql.ILogger;
import cdata.sql.INextPageWatcher;
import cdata.sql.IResultSet;
import cdata.sql.UnsignedDataTypes;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the result sets the engine hands out over a connection's settings: the column metadata,
 * one value handler per column, the types whose conversion errors read as null, and an optional
 * inner result set the rows come from.
 */
public abstract class PagedResultSet implements IResultSet {
   /** The connection's settings (named statement in the subclasses' code). */
   protected ConnectionSettings statement;

   protected IResultSet resultSet;

   protected ColumnInfo[] metadata;

   protected ColumnHandler[] columnHandlers;

   protected boolean closed;

   protected ILogger logger;

   /** Conversion errors then name the column and types but not the value (HideCustomerData). */
   protected boolean hideCustomerData;

   private String ignoreTypeErrors;

   private final List<INextPageWatcher> watchers = new ArrayList<INextPageWatcher>();

   protected PagedResultSet(ConnectionSettings statement, IResultSet resultSet) {
      this.statement = statement;
      this.resultSet = resultSet;
      if (statement != null) {
         this.logger = statement.getLogger();
         this.hideCustomerData = statement.getBooleanProperty("HideCustomerData", false);
      }
   }

   /**
    * One handler per metadata column, converting with the connection's formatters.
    */
   protected void initColumnHandlers() {
      int count = this.metadata == null ? 0 : this.metadata.length;
      this.columnHandlers = new ColumnHandler[count];
      for (int i = 0; i < count; ++i) {
         this.columnHandlers[i] = new ValueHandler(this.metadata[i], this.statement);
      }
   }

   /**
    * The comma list of type names (INTEGER, DATE, ...; case and spaces ignored) whose conversion
    * errors are logged and read as null instead of failing, as the ignoretypeerrors property gives
    * it.
    */
   public void setIgnoreTypeErrors(String types) {
      this.ignoreTypeErrors = types == null ? null : types.toUpperCase();
   }

   public boolean ignoresConversionErrors(int type) {
      return AbstractColumnAccessor.containsListItem(this.ignoreTypeErrors, TypeUtil.typeName(type));
   }

   /**
    * ignoresConversionErrors under the name the column-mapped result set uses.
    */
   protected boolean isColumnSelected(int type) {
      return ignoresConversionErrors(type);
   }

   /**
    * The number of rows; -1 when the set does not know it before reading them.
    */
   /**
    * The reader of the pages the rows come in; null when they come in one.
    */
   public PageReader getPageInfo() {
      return null;
   }

   /**
    * The result this one reads from.
    */
   public IResultSet getInnerRS() {
      return this.resultSet;
   }

   public int getRowCount() {
      return -1;
   }

   /**
    * The zero-based current row; -1 when the set does not track it.
    */
   public int getRow() throws Exception {
      return -1;
   }

   @Override
   public void close() throws Exception {
      this.closed = true;
      if (this.resultSet != null) {
         this.resultSet.close();
         this.resultSet = null;
      }
   }

   @Override
   public ColumnInfo[] getMetadata() throws Exception {
      return this.metadata;
   }

   @Override
   public int getColumnCount() throws Exception {
      return this.metadata == null ? 0 : this.metadata.length;
   }

   @Override
   public int getRowsAffected() throws Exception {
      return this.resultSet == null ? -1 : this.resultSet.getRowsAffected();
   }

   /**
    * Watchers are kept for the subclasses that read pages themselves, and handed on to the inner
    * result set.
    */
   @Override
   public void addNextPageWatcher(INextPageWatcher watcher) {
      this.watchers.add(watcher);
      if (this.resultSet != null) {
         this.resultSet.addNextPageWatcher(watcher);
      }
   }

   protected List<INextPageWatcher> getNextPageWatchers() {
      return this.watchers;
   }

   /**
    * Converts through the connection's value converter. Unsigned codes widen to the next Java
    * type (UNSIGNED INTEGER reads as a Long, UNSIGNED BIGINT as a BigInteger) and take whole
    * numbers only, and an exact numeric is rounded half up to a given scale.
    */
   static class ValueHandler extends AbstractColumnAccessor {
      private final ValueConverter converter;

      ValueHandler(ColumnInfo column, ConnectionSettings settings) {
         setColumnValues(column, getSecondaryValue(settings), getPrimaryValue(settings));
         this.converter = settings != null ? settings.getValueConverter() : new ValueConverter();
      }

      @Override
      public Object convert(Object value, int type, int scale) throws CacheMissException {
         if (value == null) {
            return null;
         }
         try {
            switch (type) {
               case UnsignedDataTypes.UNSIGNED_TINYINT:
                  return number(value).shortValueExact();
               case UnsignedDataTypes.UNSIGNED_SMALLINT:
                  return number(value).intValueExact();
               case UnsignedDataTypes.UNSIGNED_INTEGER:
                  return number(value).longValueExact();
               case UnsignedDataTypes.UNSIGNED_BIGINT:
                  return number(value).toBigIntegerExact();
               default:
                  Object converted = this.converter.getValueAsObject(value, type, 0, null);
                  if (converted instanceof BigDecimal && scale >= 0) {
                     return ((BigDecimal) converted).setScale(scale, RoundingMode.HALF_UP);
                  }
                  return converted;
            }
         } catch (Exception e) {
            throw ErrorFactory.wrap(e);
         }
      }

      /**
       * An unsigned value must be a whole number; anything else fails the conversion.
       */
      private BigDecimal number(Object value) throws Exception {
         BigDecimal number = this.converter.getValueAsDecimal(value, null);
         if (number == null) {
            throw ErrorFactory.create(ErrorSource.CORE, "The value is not a number.");
         }
         return number;
      }
   }
}
