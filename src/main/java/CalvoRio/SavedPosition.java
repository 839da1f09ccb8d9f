/*
 * Records a Cursor's bookmark, row index and column index so a position can be kept and
 * duplicated.
 */
package CalvoRio;

class SavedPosition  {
    public SavedPosition(){}
    public SavedPosition (Cursor datasource){
        bookmark = datasource.getBookmark();
        rowIndex = datasource.getRowIndex();
        columnIndex = datasource.getColumnIndex();
    }
    public SavedPosition copy(){
        SavedPosition copy = new SavedPosition();
        copy.rowIndex = rowIndex;
        copy.columnIndex = columnIndex;
        // The bookmark is duplicated through Bookmark.copy, while the short indices are copied by
        // value.
        copy.bookmark = bookmark.copy();
        return copy;
    }
    public short rowIndex;
    public short columnIndex;
    public Bookmark bookmark;

}
