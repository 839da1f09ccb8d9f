package CalvoRio;

import cdata.sql.ColumnInfo;

import java.io.InputStream;

/**
 * Opens the data of a binary column whose rows hold a reference as text (the "Value" property)
 * instead of the bytes. The class is named in the BinaryDataOperation option and made with its
 * no-argument constructor.
 */
public interface BinaryHandler {
   InputStream openStream(ConnectionContext connection, ColumnInfo column, PropertySet info) throws Exception;
}
