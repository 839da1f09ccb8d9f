/*
 * Reads name/value rows written into a binary list, through ResultCursor and through Cursor2.
 * reader() serializes three rows, each with one CN item, and returns a new BinaryReader. Each call
 * therefore starts at the first row.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * A cursor over a reader's list of name/value rows (CN=a, then CN=b, then CN=a again).
 */
class ResultCursorTest {
   /**
    * Rows are written under the name "CN" but read back by this dotted key, so the lookup goes
    * through the reader's name mapping.
    */
   private static final String CN = "2.5.4.3";

   private static DataReader reader() {
      BinaryWriter writer = new BinaryWriter();
      writer.writeListStart();
      for (String value : new String[] {"a", "b", "a"}) {
         NameValueRow row = new NameValueRow();
         NameValue item = new NameValue();
         item.name = "CN";
         item.value = value;
         row.items.add(item);
         row.write(writer);
      }
      writer.writeListEnd();
      return new BinaryReader(writer.toByteArray());
   }

   @Test
   void iteratesTheRowsWithTheBindings() throws Exception {
      Row bindings = RowFactory.create();
      bindings.put("user", "u1");
      // Each row is served together with the bindings, so "user" reads u1 on all three rows.
      ResultCursor cursor = new ResultCursor(reader(), "u1", bindings);
      List<String> read = new ArrayList<>();
      for (Row row : cursor)
         read.add(row.getValue(CN) + "/" + row.getValue("user"));
      assertEquals(List.of("a/u1", "b/u1", "a/u1"), read);
      assertFalse(cursor.moveNext());
      cursor.reset();
      cursor.setMaxRows(1);
      assertEquals(true, cursor.moveNext());
      // At the first row after reset there is no previous row.
      assertNull(cursor.getPrevious());
      // The limit of one row ends iteration after the first row.
      assertFalse(cursor.moveNext());
   }

   @Test
   void aSavedPositionCopiesTheBookmark() throws Exception {
      Cursor2 cursor = Cursor2.open(reader(), "u1", null, null, null, true);
      // The three written rows count as 2 when the cursor is opened with the last argument true.
      assertEquals(2, cursor.getRowCount());
      cursor.moveNext();
      cursor.moveNext();
      SavedPosition copy = new SavedPosition(cursor).copy();
      // rowIndex and the bookmark row are zero-based, so two moves land on the second row, b.
      assertEquals(1, copy.rowIndex);
      assertEquals(1, copy.bookmark.getRow());
      // Opening with the copied bookmark positions the new cursor at that row.
      assertEquals("b", Cursor2.open(reader(), "u1", null, null, copy.bookmark, false).getCurrent().getValue(CN));
   }
}
