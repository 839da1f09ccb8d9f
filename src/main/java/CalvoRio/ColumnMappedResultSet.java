/*
 * Adapts a source result set to the columns of a SQL statement, so each selected column either
 * reads straight from a mapped source position or is computed by an evaluator. initialize first
 * builds per-column metadata and evaluators, then maps each column to a source index by its
 * lower-cased name, prefixed with the table alias for joins and cross applies. Cursor moves pass
 * through to the source, clear the evaluation context's per-row state and keep a row index that
 * evaluators read back through the row position provider. Reads then combine the index map, the
 * evaluators and optional type conversion.
 */
package CalvoRio;

import cdata.sql.ColumnInfo;
import cdata.sql.ErrorSource;
import cdata.sql.IFunction;
import cdata.sql.IResultSet;
import cdata.sql.InfoUtilities;
import cdata.sql.MetaInfo;
import cdata.sql.ResultDataType;
import cdata.sql.SqlCollection;
import cdata.sql.SqlColumn;
import cdata.sql.SqlConstantColumn;
import cdata.sql.SqlDistinctFromColumn;
import cdata.sql.SqlFormulaColumn;
import cdata.sql.SqlGeneralColumn;
import cdata.sql.SqlStatement;
import cdata.sql.SqlTable;
import cdata.sql.UnsignedDataTypes;

import java.util.HashMap;
import java.util.Hashtable;

public class ColumnMappedResultSet extends PagedResultSet implements RowPositionProvider, NativeValueAccess {
   /**
    * One slot per selected column: null means the value is read directly from the source, non-null
    * means a formula or constant evaluator was created for it.
    */
   protected ColumnEvaluator[] columnEvaluators;
   // position of each selected column in the source result set, -1 if absent
   protected int[] sourceIndexes;
   /**
    * Shared with the evaluators; initialize creates it when unset and registers this object as its
    * row provider.
    */
   protected EvaluationContext evalContext;
   private EvaluatorFactory evaluatorFactory;
   private MetadataLookup metadataLookup;
   /**
    * Supplies the table and the column list that define the output; when null there are no
    * columns.
    */
   private final SqlStatement statement2;
   private SqlTable table;
   private SqlCollection<SqlColumn> columns;
   /**
    * When true and no alias map applies, plain columns are looked up by alias instead of column
    * name.
    */
   private boolean useAlias;
   /**
    * Starts at -1, before the first row; next and previous step it and absolute sets it to the
    * requested row.
    */
   private int rowIndex;
   /**
    * Maps a statement alias to the alias the source uses; aliases without an entry pass through
    * unchanged.
    */
   private Hashtable<String, String> aliasMap;

   /**
    * Only stores the statement parts; nothing is resolved until initialize runs.
    */
   public ColumnMappedResultSet(ConnectionSettings settings, SqlStatement sqlStatement, IResultSet source) {
      super(settings, source);
      this.statement2 = sqlStatement;
      if(this.statement2 != null) {
         this.table = this.statement2.getTable();
         this.columns = this.statement2.getColumns();
      }

      this.useAlias = false;
      this.rowIndex = -1;
   }

   public void setEvaluatorFactory(EvaluatorFactory factory) {
      this.evaluatorFactory = factory;
   }

   public void setMetadataLookup(MetadataLookup lookup) {
      this.metadataLookup = lookup;
   }

   public void setEvalContext(EvaluationContext context) {
      this.evalContext = context;
   }

   public void setUseAlias(boolean useAlias) {
      this.useAlias = useAlias;
   }

   public void setAliasMap(Hashtable<String, String> aliasMap) {
      this.aliasMap = aliasMap;
   }

   /**
    * Must run after the setters and before any read. Creating a default context reads the source
    * metadata, so the source must be set. Metadata and evaluators are built before the index map
    * because buildColumnIndexes reads the evaluators array.
    */
   public void initialize() throws Exception {
      if(this.evalContext == null) {
         this.evalContext = new EvaluationContext(this.statement, this.statement2, this.resultSet.getMetadata());
      }

      this.evalContext.setRowProvider((RowPositionProvider)this);
      if(this.evaluatorFactory == null) {
         this.evaluatorFactory = new EvaluatorFactory();
      }

      this.initColumns(this.columns);
      this.buildColumnIndexes();
   }

   @Override
   public int getRowIndex() {
      return this.rowIndex;
   }

   @Override
   public boolean previous() throws Exception {
      if(this.closed) {
         return false;
      } else {
         try {
            // Per-row state is cleared before moving so values cached for the old row are not
            // reused; the row index changes only if the source move succeeds.
            this.evalContext.clearRowState();
            if(!this.resultSet.previous()) {
               return false;
            } else {
               --this.rowIndex;
               return true;
            }
         } catch (Exception ex) {
            throw ErrorFactory.wrap((Throwable)ex);
         }
      }
   }

   @Override
   public boolean next() throws Exception {
      if(this.closed) {
         return false;
      } else {
         try {
            // Same order as previous: clear the row state, move the source, then step the index.
            this.evalContext.clearRowState();
            if(!this.resultSet.next()) {
               return false;
            } else {
               ++this.rowIndex;
               return true;
            }
         } catch (Exception ex) {
            throw ErrorFactory.wrap((Throwable)ex);
         }
      }
   }

   @Override
   public boolean absolute(int row) throws Exception {
      if(this.closed) {
         return false;
      } else {
         try {
            this.evalContext.clearRowState();
            if(!this.resultSet.absolute(row)) {
               return false;
            } else {
               // The index takes the same row number that was handed to the source.
               this.rowIndex = row;
               return true;
            }
         } catch (Exception ex) {
            throw ErrorFactory.wrap((Throwable)ex);
         }
      }
   }

   @Override
   public void close() throws Exception {
      // Runs once per instance and calls clearRowState, so it expects the context set by
      // initialize or setEvalContext.
      if(!this.closed) {
         this.table = null;
         this.columns = null;
         this.metadata = null;
         this.columnHandlers = null;
         this.sourceIndexes = null;
         this.evalContext.clearRowState();
         this.evalContext = null;
         this.rowIndex = -1;
         super.close();
      }

   }

   @Override
   public Object getValue(int column) throws Exception {
      // With no target type, evaluated values come back as computed and direct columns use their
      // metadata type.
      return this.getConvertedValue(column, ColumnInfo.DATA_TYPE_NOT_SPECIFIED, -1);
   }

   @Override
   public Object getValue(int column, int targetType) throws Exception {
      return this.getConvertedValue(column, targetType, -1);
   }

   @Override
   public boolean isNativelyAvailable(int column, int targetType) {
      // Only columns with a source position qualify, and the source is asked about that mapped
      // position, not this column number.
      if(this.sourceIndexes != null && this.sourceIndexes[column] > -1) {
         if(this.resultSet instanceof NativeValueAccess) {
            NativeValueAccess access = (NativeValueAccess)this.resultSet;
            if(access.isNativelyAvailable(this.sourceIndexes[column], targetType)) {
               return true;
            }
         }
      }

      return false;
   }

   @Override
   public boolean readNative(int column, NativeValueAccess.Reader reader) throws Exception {
      // Expects isNativelyAvailable to have returned true for the column, since it casts the
      // source and uses the mapped index without checking either.
      return ((NativeValueAccess)this.resultSet).readNative(this.sourceIndexes[column], reader);
   }

   /**
    * Default ignores the alias and the evaluator and builds metadata from source lookups, as for
    * plain columns.
    */
   protected ColumnInfo createEvaluatedColumnInfo(int index, String tableAlias, SqlColumn column, ColumnEvaluator evaluator) throws Exception {
      return this.buildMetaInfo(index, tableAlias, column);
   }

   // a target type of -99 means the value is returned without conversion
   protected Object getConvertedValue(int column, int targetType, int scale) throws Exception {
      // Stays null when the column has no source position, so such a column reads as null even if
      // it has an evaluator.
      Object value = null;
      if(this.resultSet == null) {
         return null;
      } else {
         int sourceIndex = this.sourceIndexes[column];
         if(sourceIndex > -1) {
            ColumnEvaluator evaluator = this.columnEvaluators[column];
            if(evaluator != null) {
               int dataType = this.metadata[column].getDataType();
               Object evaluated;
               // Only computed evaluators run; other evaluators read the raw source value at the
               // mapped position, which is then converted the same way. Evaluation errors are
               // logged before being wrapped.
               if(evaluator instanceof ComputedEvaluator) {
                  try {
                     evaluated = evaluator.evaluate(this.evalContext, this.resultSet);
                  } catch (Exception ex) {
                     if(this.logger != null) {
                        this.logger.log(0, LogCategory.ERROR, ex);
                     }

                     throw ErrorFactory.wrap((Throwable)ex);
                  }
               } else {
                  evaluated = this.resultSet.getValue(sourceIndex);
               }

               if(targetType == ColumnInfo.DATA_TYPE_NOT_SPECIFIED) {
                  return evaluated;
               } else {
                  // The column's metadata type is passed only for use in the conversion error
                  // message.
                  return this.convertValue(targetType, scale, evaluated, evaluator, dataType);
               }
            } else {
               // Columns without an evaluator leave any conversion to the source result set.
               value = this.getRawValue(column, targetType, sourceIndex);
               return value;
            }
         }

         return value;
      }
   }

   /**
    * Hook for subclasses: returning true gives every evaluated column the index -1, so it is never
    * read from the source.
    */
   protected boolean shouldSkipEvaluated() {
      return false;
   }

   protected Object getRawValue(int column, int targetType, int sourceIndex) throws EvaluationException {
      Object value;
      try {
         // With no target type, the column's metadata type is requested from the source; a column
         // without metadata gets the source's own type.
         if(targetType == ColumnInfo.DATA_TYPE_NOT_SPECIFIED) {
            ColumnInfo info = this.metadata[column];
            if(info != null) {
               value = this.resultSet.getValue(sourceIndex, info.getDataType());
            } else {
               value = this.resultSet.getValue(sourceIndex);
            }
         } else {
            value = this.resultSet.getValue(sourceIndex, targetType);
         }

         return value;
      } catch (Exception ex) {
         throw ErrorFactory.wrap((Throwable)ex);
      }
   }

   protected Object convertValue(int targetType, int scale, Object value, ColumnEvaluator evaluator, int originalType) throws Exception {
      try {
         // Conversion goes through the client converter held by the evaluation context.
         return this.evalContext.getClientConverter().getValueAsObject(value, targetType, scale, null);
      } catch (Exception ex) {
         // If isColumnSelected holds for the target type, the failure is logged and the value
         // reads as null; otherwise hideCustomerData decides between a core error naming the
         // column and both type names, and rethrowing the original exception.
         if(this.isColumnSelected(targetType)) {
            if(this.logger != null) {
               this.logger.log(0, LogCategory.ERROR, ex);
            }

            return null;
         } else if(this.hideCustomerData) {
            String message = "Error obtaining value for column \'" + evaluator.getColumn(this.evalContext).getName() + "\'. Failed to convert  to datatype: \'" + DataTypes.getTypeName(targetType) + "\'. The original datatype of the column is: \'" + DataTypes.getTypeName(originalType) + "\'.";
            throw ErrorFactory.create(ErrorSource.CORE, message);
         } else {
            throw ex;
         }
      }
   }

   protected ColumnInfo createEvaluatorColumnInfo(int index, SqlColumn column, ColumnEvaluator evaluator) throws Exception {
      ResultDataType type = evaluator.getResultType(this.evalContext);
      // Built from the evaluator's result type alone: no catalog, schema or table, the alias as
      // both name and alias, unsigned types mapped to signed ones, and the column marked nullable
      // and read-only.
      return new MetaInfo(index, "", "", null, null, column.getAlias(), column.getAlias(), UnsignedDataTypes.convertToSignedDataType(type.DataType), 0, type.ColumnSize, type.Precision, type.Scale, false, false, false, true, true, false, false, null, null, null);
   }

   private void initColumns(SqlCollection<SqlColumn> selected) throws Exception {
      // A null selection gives empty arrays, so the loop never reads from it.
      int count = selected == null?0:selected.size();
      this.metadata = new ColumnInfo[count];
      this.columnEvaluators = new ColumnEvaluator[count];

      for(int index = 0; index < this.metadata.length; ++index) {
         SqlColumn column = selected.get(index);
         SqlTable columnTable = column.getTable();
         ColumnInfo info = null;
         String tableAlias = columnTable == null?null:columnTable.getAlias();
         if(column instanceof SqlFormulaColumn) {
            ColumnEvaluator evaluator = this.evaluatorFactory.create(column);
            IFunction function = null;
            // Only function evaluators expose a function; any other formula evaluator is always
            // kept.
            if(evaluator instanceof FunctionEvaluator) {
               function = ((FunctionEvaluator)evaluator).getFunction(this.evalContext);
            }

            // server-side functions are not evaluated locally
            if(function == null || !function.isServerSideFunction()) {
               info = this.createEvaluatedColumnInfo(index, tableAlias, column, evaluator);
               this.columnEvaluators[index] = evaluator;
            }
         } else if(column instanceof SqlConstantColumn) {
            // If the factory returns null, the constant column falls through to the metadata
            // lookup below.
            this.columnEvaluators[index] = this.evaluatorFactory.create(column);
            if(this.columnEvaluators[index] != null) {
               info = this.createEvaluatorColumnInfo(index, column, this.columnEvaluators[index]);
            }
         } else if(column instanceof SqlDistinctFromColumn) {
            // Distinct-from comparisons always report boolean metadata with the same flags as
            // evaluator columns, and get no evaluator.
            ResultDataType type = ResultDataType.BOOLEAN;
            info = new MetaInfo(index, "", "", null, null, column.getAlias(), column.getAlias(), UnsignedDataTypes.convertToSignedDataType(type.DataType), 0, type.ColumnSize, type.Precision, type.Scale, false, false, false, true, true, false, false, null, null, null);
         }

         // Fallback for plain columns, server-side functions and constants without an evaluator;
         // the result can still be null.
         if(info == null) {
            info = this.buildMetaInfo(index, tableAlias, column);
         }

         this.metadata[index] = info;
      }

   }

   private String resolveAlias(String alias) {
      if(this.aliasMap != null && alias != null) {
         String mapped = this.aliasMap.get(alias);
         return mapped != null?mapped:alias;
      } else {
         return alias;
      }
   }

   private ColumnInfo findMetadataByAlias(String alias) throws Exception {
      if(this.aliasMap != null && alias != null && this.resultSet != null) {
         String mapped = this.resolveAlias(alias);
         // An alias that maps to itself gives nothing new to search for, so the source scan is
         // skipped.
         if(StringUtil2.areEqual(mapped, alias)) {
            return null;
         } else {
            ColumnInfo[] sourceMetadata = this.resultSet.getMetadata();
            if(sourceMetadata == null) {
               return null;
            } else {
               ColumnInfo info = null;

               for(int index = 0; index < sourceMetadata.length; ++index) {
                  info = sourceMetadata[index];
                  // The first source column whose alias equals the mapped name, ignoring case, is
                  // returned.
                  if(info != null && mapped.equalsIgnoreCase(info.getColumnAlias())) {
                     return info;
                  }
               }

               return null;
            }
         }
      } else {
         return null;
      }
   }

   private ColumnInfo lookupColumnInfo(SqlTable lookupTable, SqlColumn column) throws Exception {
      // The metadata lookup is tried first and the alias map only as a fallback; it has no
      // default, so it must be set before initialize.
      ColumnInfo info = this.metadataLookup.findColumnInfo(lookupTable, column);
      if(info == null) {
         info = this.findMetadataByAlias(column.getAlias());
      }

      return info;
   }

   private void buildColumnIndexes() throws Exception {
      // joins and cross applies key the source columns by "table.column"
      boolean qualified = this.statement2 != null && (this.statement2.isJoinQuery() || this.statement2.isCrossApply());
      // Maps a lower-cased key to the position of the source column that first claimed it.
      HashMap positions = null;
      if(this.resultSet != null) {
         try {
            ColumnInfo[] sourceMetadata = this.resultSet.getMetadata();
            if(sourceMetadata != null && sourceMetadata.length > 0) {
               positions = new HashMap();
               int position = 0;
               ColumnInfo[] infos = sourceMetadata;
               int length = sourceMetadata.length;

               for(int index = 0; index < length; ++index) {
                  ColumnInfo info = infos[index];
                  // Source columns without metadata or a name still use up a position, so later
                  // positions stay aligned with the source.
                  if(info == null || info.getColumnAlias() == null && info.getColumnName() == null) {
                     ++position;
                  } else {
                     // The alias wins over the name, and keys are lower-cased so lookups ignore
                     // case.
                     String name = info.getColumnAlias() != null?info.getColumnAlias().toLowerCase():info.getColumnName().toLowerCase();
                     if(qualified) {
                        String tableAlias = info.getTableAlias();
                        // A source column without a table alias borrows the statement's table
                        // alias.
                        if(StringUtil2.isNullOrEmpty(tableAlias)) {
                           SqlTable ownTable = this.table;
                           tableAlias = ownTable != null?ownTable.getAlias():null;
                        }

                        // For example, source columns a.ID and b.ID in a join give the keys a.id
                        // at 0 and b.id at 1; without qualification both would be id.
                        String key = StringUtil2.isNullOrEmpty(tableAlias)?name:tableAlias.toLowerCase() + "." + name;
                        // The first source column with a given key keeps it; later duplicates are
                        // not indexed, so an unqualified id stays at position 0.
                        if(!positions.containsKey(key)) {
                           positions.put(key, position);
                        }
                     } else if(!positions.containsKey(name)) {
                        positions.put(name, position);
                     }

                     ++position;
                  }
               }
            }
         } catch (Exception ex) {
            throw ErrorFactory.wrap((Throwable)ex);
         }
      }

      SqlTable defaultTable = this.table;
      int count = this.columns == null?0:this.columns.size();
      this.sourceIndexes = new int[count];

      for(int index = 0; index < this.sourceIndexes.length; ++index) {
         SqlColumn column = this.columns.get(index);
         SqlTable columnTable;
         String key;
         // Skipped columns are never read, because getConvertedValue returns null for index -1.
         if(this.columnEvaluators[index] != null && this.shouldSkipEvaluated()) {
            this.sourceIndexes[index] = -1;
         } else {
            Object position = null;
            if(positions != null) {
               if(column instanceof SqlGeneralColumn) {
                  // With an alias map and an alias, the mapped alias is the key; otherwise
                  // useAlias chooses between the alias and the column name.
                  if(this.aliasMap != null && column.getAlias() != null) {
                     key = this.resolveAlias(column.getAlias());
                  } else {
                     key = this.useAlias?column.getAlias():column.getColumnName();
                  }

                  // The prefix comes from the column's table, else the statement's table, so the
                  // key matches the qualified form built above.
                  if(qualified) {
                     columnTable = column.getTable();
                     if(columnTable == null) {
                        columnTable = defaultTable;
                     }

                     if(columnTable != null) {
                        String tableAlias = columnTable.getAlias();
                        if(!StringUtil2.isNullOrEmpty(tableAlias)) {
                           key = tableAlias.toLowerCase() + "." + key;
                        }
                     }
                  }

                  if(key != null) {
                     position = positions.get(key.toLowerCase());
                  }
               } else if(column instanceof SqlFormulaColumn) {
                  // Formula columns are found by their mapped alias, prefixed only with the
                  // statement's table alias.
                  key = this.resolveAlias(column.getAlias());
                  if(qualified && defaultTable != null) {
                     String tableAlias = defaultTable.getAlias();
                     if(!StringUtil2.isNullOrEmpty(tableAlias)) {
                        key = tableAlias.toLowerCase() + "." + key;
                     }
                  }

                  position = positions.get(key.toLowerCase());
               } else {
                  columnTable = column.getTable();
                  if(columnTable == null) {
                     columnTable = defaultTable;
                  }

                  // Other columns use the mapped alias, falling back to the alias from their
                  // looked-up metadata.
                  key = this.resolveAlias(column.getAlias());
                  if(key == null) {
                     ColumnInfo info = this.lookupColumnInfo(columnTable, column);
                     if(info != null) {
                        key = info.getColumnAlias();
                     }
                  }

                  if(qualified) {
                     String tableAlias = columnTable.getAlias();
                     if(!StringUtil2.isNullOrEmpty(tableAlias)) {
                        key = tableAlias.toLowerCase() + "." + key;
                     }
                  }

                  if(key != null) {
                     position = positions.get(key.toLowerCase());
                  }
               }
            }

            // -1 marks a column with no source match.
            int sourceIndex = -1;
            if(position != null) {
               sourceIndex = ((Integer)position).intValue();
            }

            this.sourceIndexes[index] = sourceIndex;
         }
      }
   }

   private ColumnInfo buildMetaInfo(int index, String tableAlias, SqlColumn column) throws Exception {
      // Metadata is looked up without a table first, then against the statement's table.
      ColumnInfo info = this.lookupColumnInfo((SqlTable)null, column);
      if(info == null) {
         info = this.lookupColumnInfo(this.table, column);
      }

      String name;
      String alias;
      if(column instanceof SqlGeneralColumn) {
         name = column.getColumnName();
         alias = column.getAlias();
      } else {
         name = column.getAlias();
         alias = column.getAlias();
      }

      // The looked-up metadata supplies name and alias only when the column has neither.
      if(name == null && alias == null && info != null) {
         name = info.getColumnName();
         alias = info.getColumnAlias();
      }

      // Returns null when no metadata was found. For join queries the copy is marked nullable and
      // is neither key nor auto-increment; otherwise every flag is copied. Extra info is passed
      // through InfoUtilities.cloneExtraInfo.
      return info != null?(this.statement2.isJoinQuery()?new MetaInfo(index, info.getCatalogName(), info.getSchemaName(), info.getTableName(), tableAlias, name, alias, info.getDataType(), info.getBinaryDataType(), info.getColumnSize(), info.getPrecision(), info.getScale(), info.getIsDbGenerated(), info.getIsOwnedByDB(), info.getIsHidden(), true, info.getIsReadonly(), false, false, info.getDescription(), info.getReference(), InfoUtilities.cloneExtraInfo(info)):new MetaInfo(index, info.getCatalogName(), info.getSchemaName(), info.getTableName(), tableAlias, name, alias, info.getDataType(), info.getBinaryDataType(), info.getColumnSize(), info.getPrecision(), info.getScale(), info.getIsDbGenerated(), info.getIsOwnedByDB(), info.getIsHidden(), info.getIsNullable(), info.getIsReadonly(), info.getIsKey(), info.getIsAutoIncrement(), info.getDescription(), info.getReference(), InfoUtilities.cloneExtraInfo(info))):null;
   }
}
