package cdata.sql;

import java.util.ArrayList;
import java.util.List;

/**
 * A table of a FROM list, or any table a statement names: [catalog.][schema.]name [AS alias],
 * with the join that follows it. It may instead be a derived table (a query), a parenthesised join,
 * a table-valued function or VALUES list, and carry APPLY and PIVOT clauses. Immutable: built
 * through createBuilder or NestedQueryBuilder.
 */
public class SqlTable extends SqlNode {
   private final String catalog;
   private final String schema;
   private final String name;
   private String alias;
   private final SqlJoin join;
   private final SqlTable nestedJoin;
   private final SqlQueryStatement query;
   private final SqlTableValues tableValueFunction;
   private final SqlCrossApply crossApply;
   private final SqlPIVOT pivot;

   private SqlTable(Builder b) {
      catalog = b.catalog;
      schema = b.schema;
      name = b.name;
      alias = b.alias;
      join = b.join;
      nestedJoin = b.nestedJoin;
      query = b.query;
      tableValueFunction = b.tableValueFunction;
      crossApply = b.crossApply;
      pivot = b.pivot;
   }

   public static Builder createBuilder(String name) {
      return createBuilder(null, null, name);
   }

   public static Builder createBuilder(String catalog, String schema, String name) {
      Builder builder = new Builder();
      builder.catalog = catalog;
      builder.schema = schema;
      builder.name = name;
      return builder;
   }

   /**
    * A builder that starts with every part of the given table.
    */
   public static Builder createBuilder(SqlTable table) {
      return createBuilder(table.catalog, table.schema, table.name).setAlias(table.alias).setJoin(table.join)
         .setNestedJoin(table.nestedJoin).setQuery(table.query).setTableValueFunction(table.tableValueFunction)
         .setCrossApply(table.crossApply).setPivot(table.pivot);
   }

   public static NestedQueryBuilder createNestedQueryBuilder(SqlSelectStatement query) {
      return new NestedQueryBuilder(query);
   }

   public String getCatalog() {
      return catalog;
   }

   public String getSchema() {
      return schema;
   }

   public String getName() {
      return name;
   }

   /**
    * The alias, or the name when there is none.
    */
   public String getAlias() {
      return alias != null ? alias : name;
   }

   public boolean hasAlias() {
      return alias != null;
   }

   public void setAlias(String alias) {
      this.alias = alias;
   }

   /**
    * The name columns of this table are looked up under.
    */
   public String getValidName() {
      return getAlias();
   }

   /**
    * The name parts present, outermost first.
    */
   public String[] getParts() {
      List<String> parts = new ArrayList<String>();
      for (String part : new String[] {catalog, schema, name}) {
         if (part != null && part.length() > 0) {
            parts.add(part);
         }
      }
      return parts.toArray(new String[0]);
   }

   /**
    * The dotted name, such as cat.schema.t.
    */
   public String getFullName() {
      return String.join(".", getParts());
   }

   /**
    * The dotted name with each part quoted, such as [cat].[schema].[t].
    */
   public String getFullName(char open, char close) {
      StringBuilder fullName = new StringBuilder();
      for (String part : getParts()) {
         fullName.append(fullName.length() > 0 ? "." : "").append(open).append(part).append(close);
      }
      return fullName.toString();
   }

   public SqlJoin getJoin() {
      return join;
   }

   public boolean hasJoin() {
      return join != null;
   }

   public SqlTable getNestedJoin() {
      return nestedJoin;
   }

   public SqlQueryStatement getQuery() {
      return query;
   }

   public SqlTableValues getTableValueFunction() {
      return tableValueFunction;
   }

   public SqlCrossApply getCrossApply() {
      return crossApply;
   }

   public boolean hasCrossApply() {
      return crossApply != null;
   }

   public SqlPIVOT getPivot() {
      return pivot;
   }

   public boolean isNestedQueryTable() {
      return query != null;
   }

   public boolean isNestedJoinTable() {
      return nestedJoin != null;
   }

   public boolean isFunctionValueTable() {
      return tableValueFunction != null;
   }

   /**
    * True for the table an APPLY clause brings in: it carries that APPLY, whose pseudo table it
    * names.
    */
   public boolean isPseudoTable() {
      return crossApply != null && crossApply.getPseudoTable() != null
         && name != null && name.equalsIgnoreCase(crossApply.getPseudoTable().getName());
   }

   /**
    * True for a table read from the source, not a derived table or a parenthesised join.
    */
   public boolean isSourceTable() {
      return query == null && nestedJoin == null;
   }

   /**
    * The table a parenthesised join stands for: its first table.
    */
   public SqlTable resolve() {
      return nestedJoin != null ? nestedJoin.resolve() : this;
   }

   @Override
   public void accept(ISqlQueryVisitor visitor) throws Exception {
      visitor.visit(this);
      super.accept(visitor);
   }

   @Override
   protected Object[] parts() {
      return new Object[] {catalog, schema, name, alias, nestedJoin, query, tableValueFunction, crossApply, pivot, join};
   }

   @Override
   public Object clone() {
      return createBuilder(catalog, schema, name).setAlias(alias).setJoin(copy(join)).setNestedJoin(copy(nestedJoin))
         .setQuery(copy(query)).setTableValueFunction(copy(tableValueFunction)).setCrossApply(copy(crossApply))
         .setPivot(copy(pivot)).build();
   }

   public static class Builder {
      private String catalog;
      private String schema;
      private String name;
      private String alias;
      private SqlJoin join;
      private SqlTable nestedJoin;
      private SqlQueryStatement query;
      private SqlTableValues tableValueFunction;
      private SqlCrossApply crossApply;
      private SqlPIVOT pivot;

      public Builder setAlias(String alias) {
         this.alias = alias;
         return this;
      }

      public Builder setJoin(SqlJoin join) {
         this.join = join;
         return this;
      }

      public Builder setNestedJoin(SqlTable nestedJoin) {
         this.nestedJoin = nestedJoin;
         return this;
      }

      public Builder setQuery(SqlQueryStatement query) {
         this.query = query;
         return this;
      }

      public Builder setTableValueFunction(SqlTableValues tableValueFunction) {
         this.tableValueFunction = tableValueFunction;
         return this;
      }

      public Builder setCrossApply(SqlCrossApply crossApply) {
         this.crossApply = crossApply;
         return this;
      }

      public Builder setPivot(SqlPIVOT pivot) {
         this.pivot = pivot;
         return this;
      }

      public SqlTable build() {
         return new SqlTable(this);
      }
   }

   /**
    * Builds a derived table: (query) [AS alias].
    */
   public static class NestedQueryBuilder extends Builder {
      public NestedQueryBuilder(SqlQueryStatement query) {
         setQuery(query);
      }
   }
}
