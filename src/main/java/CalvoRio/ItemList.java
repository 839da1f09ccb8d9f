/*
 * Reads a sequence of Pkcs7ContentInfo entries from a BinaryReader, parsing each in turn and
 * appending it to the public items list.
 */
package CalvoRio;

import java.util.Vector;

class ItemList
{
  public Vector<Pkcs7ContentInfo> items = new Vector<Pkcs7ContentInfo>();

  public void readItems(BinaryReader reader)
  {
    reader.beginSequence();
    while (reader.hasMoreElements())
    {
      Pkcs7ContentInfo item = new Pkcs7ContentInfo();
      item.parse(reader);
      items.add(item);
    }
    reader.endSequence();
  }
}
