package cdata.sql;

/**
 * One argument of a function call: either bound to a column, whose value comes from each row, or
 * to a fixed value.
 */
public interface IFunctionArg {
   ColumnInfo getDynamicBinding();

   SqlValue getStaticBinding();
}
