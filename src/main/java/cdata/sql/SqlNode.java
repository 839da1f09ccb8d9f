package cdata.sql;

import java.util.Arrays;

/**
 * Base of the model's nodes: two nodes are equal when they are of the same class and their parts
 * are equal, so whole trees compare by content. Also holds the deep copy used by clone().
 */
abstract class SqlNode implements ISqlCloneable {

   /**
    * The values that make up this node, children included.
    */
   protected abstract Object[] parts();

   public abstract Object clone();

   /**
    * Walks the nodes below this one; the nodes a visitor has a callback for call it first.
    */
   public void accept(ISqlQueryVisitor visitor) throws Exception {
      for (Object part : parts()) {
         acceptPart(part, visitor);
      }
   }

   static void acceptPart(Object part, ISqlQueryVisitor visitor) throws Exception {
      if (part instanceof SqlNode) {
         ((SqlNode)part).accept(visitor);
      } else if (part instanceof Iterable) {
         for (Object element : (Iterable<?>)part) {
            acceptPart(element, visitor);
         }
      } else if (part instanceof Object[]) {
         for (Object element : (Object[])part) {
            acceptPart(element, visitor);
         }
      }
   }

   @Override
   public boolean equals(Object other) {
      return other == this || other != null && other.getClass() == getClass()
         && Arrays.deepEquals(parts(), ((SqlNode)other).parts());
   }

   @Override
   public int hashCode() {
      return Arrays.deepHashCode(parts());
   }

   /**
    * The parts of a base class followed by more.
    */
   static Object[] join(Object[] parts, Object... more) {
      Object[] all = Arrays.copyOf(parts, parts.length + more.length);
      System.arraycopy(more, 0, all, parts.length, more.length);
      return all;
   }

   /**
    * A deep copy of a node, a collection or an expression row; other values are shared.
    */
   @SuppressWarnings("unchecked")
   static <T> T copy(T value) {
      if (value instanceof ISqlCloneable) {
         return (T)((ISqlCloneable)value).clone();
      }
      if (value instanceof SqlExpression[]) {
         SqlExpression[] row = ((SqlExpression[])value).clone();
         for (int i = 0; i < row.length; i++) {
            row[i] = copy(row[i]);
         }
         return (T)row;
      }
      return value;
   }
}
