package cdata.sql;

import java.util.ArrayList;

/**
 * A list of model elements. clone() copies the elements too.
 */
public class SqlCollection<T> extends ArrayList<T> implements ISqlCloneable {

   public SqlCollection() {
   }

   public SqlCollection(int initialCapacity) {
      super(initialCapacity);
   }

   public void removeAt(int index) {
      remove(index);
   }

   /**
    * The element itself is looked for first, so that of two equal elements (two "?" parameters)
    * the one asked for is found.
    */
   @Override
   public int indexOf(Object element) {
      for (int i = 0; i < size(); i++) {
         if (get(i) == element) {
            return i;
         }
      }
      return super.indexOf(element);
   }

   @Override
   public Object clone() {
      SqlCollection<T> result = new SqlCollection<T>();
      for (T element : this) {
         result.add(SqlNode.copy(element));
      }
      return result;
   }
}
