/*
 * A list of `NameValue` items that reads from a `DataReader` and writes to a `BinaryWriter` inside
 * list-start and list-end markers. It is compared as an unordered collection.
 */
package CalvoRio;

import java.util.Vector;

class NameValueRow {
    public Vector<NameValue> items;
    
    public NameValueRow() {
        items = new Vector<NameValue>();
    }
    
    /**
     * Reads items until the reader reports none left, then consumes the closing marker.
     */
    public void read(DataReader reader) {
        reader.readListStart();
        
        while(reader.hasMoreItems()) {
            NameValue item = new NameValue();
            item.read(reader);
            
            items.add(item);
        }
        
        reader.readListEnd();
    }

    public void write(BinaryWriter writer) {
        writer.writeListStart();
        
        for(int i=0;i<items.size();i++) {
            items.get(i).write(writer);
        }
        
        writer.writeListEnd();
    }
    
    /**
     * Two rows are equal when their sizes match and each item here has an equal item somewhere in
     * the other row, whatever its position.
     */
    public boolean equals(Object other) {
        if(!(other instanceof NameValueRow)) {
            return false;
        }
        if(this == other) {
            return true;
        }
        NameValueRow otherRow = (NameValueRow)other;
        int len1 = items.size();
        int len2 = otherRow.items.size();
        if(len1 != len2) {
            return false;
        }
        for(int i=0; i<len1 ; i++) {
            NameValue item = items.get(i);
            boolean found = false;
            for(int j=0; j<len1 ; j++) {
                if(item.equals(otherRow.items.get(j))) {
                    found = true;
                    break;
                }
            }
            if(!found) {
                return false;
            }
        }
        
        return true;
    }
}
