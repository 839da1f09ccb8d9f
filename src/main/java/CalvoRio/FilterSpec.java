package CalvoRio;

/**
 * One condition of IndexedCollectionBase.filter: the match option, the value to compare and the
 * column to read (null for the item key).
 */
public class FilterSpec {
   public int option;
   public String value;
   public String column;
}
