/*
 * Typed view over the inherited items list; getElement casts each entry to ListEntry.
 */
package CalvoRio;

/**
 * A list of {@link ListEntry} elements.
 */
class ResultList extends ListBase
{
   /**
    * Returns the element at the given index.
    *
    * @param idx the index to return the element.
    * @return the element at the given index.
    */
   public ListEntry getElement(int idx)
   {
      return (ListEntry) items.get(idx);
   }
}
