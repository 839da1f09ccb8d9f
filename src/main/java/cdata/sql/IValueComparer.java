package cdata.sql;

/**
 * Compares loosely typed values the way a formula context's conditions do.
 */
public interface IValueComparer {
   /**
    * The result of lhs compared with rhs by the operator: a Boolean, or null when the comparison
    * is unknown.
    */
   Object compare(Object lhs, Object rhs, ComparisonType comparison) throws Exception;
}
