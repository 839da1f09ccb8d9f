package CalvoRio;

import java.util.Vector;

/**
 * Rows of name/value attributes. read and write default to the same list type, 48, so data written
 * by write(writer) reads back with read(reader).
 */
class NameValueList {

    public Vector<NameValueRow> rows = new Vector<NameValueRow>();

    /**
     * read the object from a binary stream
     */
    public void read(BinaryReader reader) {
        read(reader, 48);
    }

    /**
     * read the object from a binary stream
     */
    public void read(BinaryReader reader, int type) {
        // list begin
        reader.beginList(type);
        // while its not list terminator
        while (reader.hasMore()) {
            NameValueRow row = new NameValueRow();
            row.read(reader);
            rows.add(row);
        }
        // get end of list
        reader.endList();
    }

    /**
     * write the object to a binary stream
     */
    public void write(BinaryWriter writer) {
        write(writer, 48);
    }

    /**
     * write the object to a binary stream
     */
    public void write(BinaryWriter writer, int type) {
        // list begin
        writer.beginList(type);
        // each row
        for (int i = 0; i < rows.size(); i++) {
            NameValueRow row = rows.get(i);
            row.write(writer);
        }
        // list end
        writer.endList();
    }

    /*
     * equal when every row has a matching row in the other list
     */
    @Override
    public boolean equals(Object comparedRows) {
        // Row order is ignored. Counts must match and each row needs some equal row in the other
        // list, but duplicates are not counted, so [A, A, B] equals [A, B, B].
        if (!(comparedRows instanceof NameValueList))
            return false;
        // adapted object
        NameValueList rows = (NameValueList) comparedRows;

        // both objects should have the same rows count

        int count = this.rows.size();

        if (rows.rows.size() != count)
            return false;

        // start the scan

        for (int i = 0; i < count; i++) {

            // current row
            NameValueRow row = this.rows.get(i);

            // skip current row scanner
            boolean sameRow = false;

            // iterate inside
            for (int j = 0; j < count; j++) {
                // comparing the row
                sameRow = row.equals(rows.rows.get(j));
                // check if same row
                if (sameRow)
                    break;
            }

            // check if scan was done
            if (!sameRow)
                return false;
        }

        // so if we arrived here its equal
        return true;
    }

    @Override
    public String toString() {
        return format(false, false);
    }

    /**
     * formats the rows as name=value text
     */
    public String format(boolean quoted, boolean reversed) {
        String buffer = "";

        for (int i = 0; i < rows.size(); i++) {

            NameValueRow row = rows.get(i);
            String alternate = "";

            for (int j = 0; j < row.items.size(); j++) {

                NameValue att = row.items.get(j);
                String name = att.name;
                String value = "";

                // check if name found as predefined name
                boolean all = false;

                // A name known to NameMapper is replaced and always shows its text value. Other
                // names show "#" plus the hex of code when quoted is true. decodeToText passes its
                // asHex flag here.
                if (NameMapper.lookup(name) != null) {
                    all = true;
                    name = NameMapper.lookup(name);
                }

                // get value part based on scanner state
                if (all || !quoted) {
                    value = att.value;
                } else {
                    value = "#" + StringUtil.toHex(att.code);
                }

                // Attributes in a row are joined with spaces and rows with ", ".
                alternate += ((alternate.length() > 0) ? " " : "") + name + "=" + value;

                
            }

            // append the row
            if (reversed) {
                // Each row is put in front, so the rows come out last to first.
                buffer = alternate + ((buffer.length() > 0) ? ", " : "") + buffer;
            } else {
                buffer += ((buffer.length() > 0) ? ", " : "") + alternate;
            }
        }

        return buffer;

    }

    /**
     * parses name=value text into rows
     */
    public void parse(String val) {
        // object to scan to parse attributes
        StringBuffer pattern = new StringBuffer();

        // object to scan to get the right value
        StringBuffer valpattern = new StringBuffer();

        // look if in name zone
        boolean inname = true;

        // check if inside a quoted value
        boolean invalue = false;

        // check if the row is complete
        boolean commited = false;

        // current char
        char ch;

        // start the scan
        for (int i = 0; i < val.length(); i++) {
            // get the char
            ch = val.charAt(i);

            // Spaces are dropped from names but kept in values. Quotes stay in the value, and
            // commas inside them do not split. "a=1, b = 2" gives a with "1" and b with " 2".
            if (inname) {
                // finish pattern name
                if (ch == '=') {
                    inname = false;
                    // text ends right after the equals sign, so the value is empty
                    if (i == val.length() - 1) {
                        NameValueRow row = new NameValueRow();
                        NameValue att = new NameValue();
                        att.name = pattern.toString();
                        att.value = "";
                        row.items.add(att);
                        rows.add(row);
                    }
                } else {
                    // spaces in the name are skipped
                    if (ch != ' ')
                        pattern.append(ch);
                }
            } else {
                // if we are inside quotes
                if (invalue) {
                    // a quote character will invert it
                    if (ch == '"') {
                        invalue = false;
                        // append quote to raw match
                        valpattern.append(ch);
                    } else {
                        // append each char
                        valpattern.append(ch);
                    }
                } else {
                    // enter quotes or end the row
                    if (ch == '"') {
                        invalue = true;
                        // append quote to raw match
                        valpattern.append(ch);
                    } else if (ch == ',') {
                        // commit row
                        inname = true;
                        commited = true;
                    } else {
                        // append each char
                        valpattern.append(ch);
                    }
                }

                // check if last character
                if (i == val.length() - 1)
                    commited = true;

                // check if new row
                if (commited) {

                    // create new row

                    NameValueRow row = new NameValueRow();

                    // create attribute

                    NameValue att = new NameValue();

                    // populate it
                    att.name = pattern.toString();
                    // Each parsed row holds exactly one attribute.
                    att.value = valpattern.toString();

                    // add it
                    row.items.add(att);
                    rows.add(row);

                    // reset it
                    commited = false;
                    pattern = new StringBuffer();
                    valpattern = new StringBuffer();

                }
            }
        }
    }

    /*
     * static methods encoding and decoding texts
     */

    /**
     * Encodes a name=value string to binary data.
     */
    static public byte[] encodeText(String str) {
        // Written with the same list type that decodeToText reads by default.
        NameValueList info = new NameValueList();
        info.parse(str);

        BinaryWriter writer = new BinaryWriter();
        info.write(writer, 48);
        return writer.toByteArray();
    }

    /**
     * Decodes binary data into name=value text.
     */
    static public String decodeToText(byte[] data, boolean asHex, boolean reverted) {
        NameValueList info = new NameValueList();
        info.read(new BinaryReader(data));
        return info.format(asHex, reverted);
    }

}
