package CalvoRio;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Writes and reads delimited text records. Records are written into a buffer: the header line
 * (writeHeader), then one line per beginWrite, setValue..., endWrite, with the values in the
 * order of the header's columns (or of their first setValue when there is no header), a value
 * holding the separator, the quote or a line break quoted. With a path the buffer goes to the file
 * on flush (after each record when enabled), the first time as the mode says: CREATE (0) fails on
 * an existing file, OVERWRITE (1) replaces it, APPEND (2) adds to it. A buffer loaded from a
 * stream is read with readLine, which skips comment lines and makes the line's fields readable by
 * column name with getValue. Errors are ConfigExceptions.
 */
public class FileWriterEngine
{
  /** Set while the owner applies its defaults; nothing is opened before the first flush anyway. */
  public boolean delayedOpen = false;

  private final WriterCallback callback;

  private boolean enabled = true;

  private int mode = TextFileWriter.MODE_CREATE;

  private int eolMode = TextFileWriter.EOL_CRLF;

  private String header = "";

  private String path = null;

  private boolean opened = false;

  private String separator = ",";

  private String quote = "\"";

  private String escape = "";

  private String comment = "";

  private String nullValue = "";

  private String encoding = "UTF-8";

  private StringBuilder buffer = new StringBuilder();

  private int position = 0;

  private final LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();

  /**
   * The owner is the object the engine works for (its TextFileWriter or a subclass); this engine
   * does not call back into it.
   */
  public FileWriterEngine(WriterCallback callback, Object owner)
  {
    this.callback = callback;
  }

  public void setEnabled(boolean enabled)
  {
    this.enabled = enabled;
  }

  public int getMode()
  {
    return this.mode;
  }

  public void setMode(int mode) throws ConfigException
  {
    if (mode < 0 || mode > 2)
    {
      throw new ConfigException("The Enum value '" + mode + "' is invalid.");
    }
    this.mode = mode;
  }

  public String getHeader()
  {
    return this.header;
  }

  public void setHeader(String header) throws ConfigException
  {
    this.header = header == null ? "" : header;
  }

  public int getEolMode()
  {
    return this.eolMode;
  }

  public void setEolMode(int eolMode) throws ConfigException
  {
    if (eolMode < 0 || eolMode > 3)
    {
      throw new ConfigException("The Enum value '" + eolMode + "' is invalid.");
    }
    this.eolMode = eolMode;
  }

  public void setPath(String path) throws ConfigException
  {
    this.path = path;
    this.opened = false;
  }

  public void setSeparator(String separator) throws ConfigException
  {
    this.separator = separator;
  }

  public void setQuote(String quote) throws ConfigException
  {
    this.quote = quote == null ? "" : quote;
  }

  public void setEscape(String escape) throws ConfigException
  {
    this.escape = escape == null ? "" : escape;
  }

  public void setComment(String comment) throws ConfigException
  {
    this.comment = comment == null ? "" : comment;
  }

  public void setNullValue(String nullValue) throws ConfigException
  {
    this.nullValue = nullValue;
  }

  public void setEncoding(String encoding) throws ConfigException
  {
    if (!Charset.isSupported(encoding))
    {
      throw new ConfigException("The encoding '" + encoding + "' is not supported.");
    }
    this.encoding = encoding;
  }

  /** The text not yet flushed, in the encoding. */
  public byte[] getBuffer()
  {
    return this.buffer.toString().getBytes(Charset.forName(this.encoding));
  }

  public void setValue(String name, String value) throws ConfigException
  {
    this.values.put(name, value);
  }

  public String getValue(String name) throws ConfigException
  {
    if (!this.values.containsKey(name))
    {
      throw new ConfigException("The column '" + name + "' does not exist.");
    }
    return this.values.get(name);
  }

  /** Clears the values of the current record. */
  public void reset() throws ConfigException
  {
    this.values.clear();
  }

  public void beginWrite() throws ConfigException
  {
    reset();
  }

  public void endWrite() throws ConfigException
  {
    ArrayList<String> fields = new ArrayList<String>();
    for (String column : columns().isEmpty() ? new ArrayList<String>(this.values.keySet()) : columns())
    {
      String value = this.values.get(column);
      fields.add(value == null ? this.nullValue : quoted(value));
    }
    writeLine(String.join(this.separator, fields));
    if (this.enabled && this.path != null)
    {
      flush();
    }
  }

  public void writeHeader() throws ConfigException
  {
    writeLine(this.header);
  }

  /** Ends the output: what is buffered goes to the file. */
  public void writeFooter() throws ConfigException
  {
    if (this.path != null)
    {
      flush();
    }
  }

  private void writeLine(String line)
  {
    String text = line + eol();
    this.buffer.append(text);
    if (this.callback != null)
    {
      this.callback.onData(text.getBytes(Charset.forName(this.encoding)));
    }
  }

  private String eol()
  {
    return new String[] { "", "\r", "\n", "\r\n" }[this.eolMode];
  }

  private ArrayList<String> columns()
  {
    ArrayList<String> columns = new ArrayList<String>();
    if (this.header.length() > 0)
    {
      for (String column : this.header.split(java.util.regex.Pattern.quote(this.separator), -1))
      {
        columns.add(column.trim());
      }
    }
    return columns;
  }

  private String quoted(String value)
  {
    if (this.quote.length() == 0 || !(value.contains(this.separator) || value.contains(this.quote) || value.contains("\r") || value.contains("\n")))
    {
      return value;
    }
    String escaped = value.replace(this.quote, (this.escape.length() == 0 ? this.quote : this.escape) + this.quote);
    return this.quote + escaped + this.quote;
  }

  /** Writes the buffer to the path, the first time as the mode says, and empties it. */
  public void flush() throws ConfigException
  {
    if (this.path == null)
    {
      throw new ConfigException("No path is set.");
    }
    File file = new File(this.path);
    if (!this.opened && this.mode == TextFileWriter.MODE_CREATE && file.exists())
    {
      throw new ConfigException("The file '" + this.path + "' already exists.");
    }
    try (OutputStream out = new FileOutputStream(file, this.opened || this.mode == TextFileWriter.MODE_APPEND))
    {
      out.write(getBuffer());
    }
    catch (IOException e)
    {
      throw new ConfigException(e);
    }
    this.opened = true;
    this.buffer.setLength(0);
    this.position = 0;
  }

  public void save(OutputStream out) throws ConfigException
  {
    try
    {
      out.write(getBuffer());
    }
    catch (IOException e)
    {
      throw new ConfigException(e);
    }
  }

  /** Replaces the buffer with the stream's text, to be read from its start. */
  public void load(InputStream in) throws ConfigException
  {
    try
    {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      in.transferTo(bytes);
      this.buffer = new StringBuilder(new String(bytes.toByteArray(), Charset.forName(this.encoding)));
    }
    catch (IOException e)
    {
      throw new ConfigException(e);
    }
    this.position = 0;
  }

  /**
   * The next line that is not a comment, or null at the end; its fields become the values of the
   * header's columns. A line break inside a quoted field is part of the field.
   */
  public String readLine() throws ConfigException
  {
    while (this.position < this.buffer.length())
    {
      int end = this.position;
      boolean inQuote = false;
      String escaped = (this.escape.length() == 0 ? this.quote : this.escape) + this.quote;
      while (end < this.buffer.length() && (inQuote || this.buffer.charAt(end) != '\r' && this.buffer.charAt(end) != '\n'))
      {
        if (inQuote && holds(end, escaped))
        {
          end += escaped.length() - 1;
        }
        else if (holds(end, this.quote))
        {
          inQuote = !inQuote;
        }
        end++;
      }
      String line = this.buffer.substring(this.position, end);
      if (end < this.buffer.length() && this.buffer.charAt(end) == '\r' && end + 1 < this.buffer.length() && this.buffer.charAt(end + 1) == '\n')
      {
        end++;
      }
      this.position = Math.min(end + 1, this.buffer.length());
      if (this.comment.length() == 0 || !line.startsWith(this.comment))
      {
        parseFields(line);
        return line;
      }
    }
    return null;
  }

  /** Whether the buffer holds the text at the index; never for an empty text. */
  private boolean holds(int index, String text)
  {
    return text.length() > 0 && index + text.length() <= this.buffer.length() && this.buffer.charAt(index) == text.charAt(0)
        && this.buffer.substring(index, index + text.length()).equals(text);
  }

  public void skipLine() throws ConfigException
  {
    readLine();
  }

  private void parseFields(String line)
  {
    this.values.clear();
    ArrayList<String> columns = columns();
    StringBuilder field = new StringBuilder();
    boolean inQuote = false;
    int index = 0;
    for (int i = 0; i <= line.length(); i++)
    {
      if (i == line.length() || (!inQuote && line.startsWith(this.separator, i)))
      {
        this.values.put(index < columns.size() ? columns.get(index) : String.valueOf(index + 1), field.toString());
        index++;
        field.setLength(0);
        i += i == line.length() ? 0 : this.separator.length() - 1;
      }
      else if (this.quote.length() > 0 && line.startsWith((this.escape.length() == 0 ? this.quote : this.escape) + this.quote, i) && inQuote)
      {
        field.append(this.quote);
        i += (this.escape.length() == 0 ? this.quote : this.escape).length() + this.quote.length() - 1;
      }
      else if (this.quote.length() > 0 && line.startsWith(this.quote, i))
      {
        inQuote = !inQuote;
      }
      else
      {
        field.append(line.charAt(i));
      }
    }
  }

  public void rewind() throws ConfigException
  {
    this.position = 0;
  }

  /** Removes the line breaks and blanks at the end of the buffer. */
  public void trim() throws ConfigException
  {
    int end = this.buffer.length();
    while (end > 0 && Character.isWhitespace(this.buffer.charAt(end - 1)))
    {
      end--;
    }
    this.buffer.setLength(end);
    this.position = Math.min(this.position, end);
  }

  /** Drops the part of the buffer already read. */
  public void compact() throws ConfigException
  {
    this.buffer.delete(0, this.position);
    this.position = 0;
  }

  /** Releases the buffer's unused capacity. */
  public void pack() throws ConfigException
  {
    this.buffer.trimToSize();
  }

  /** Flushes what is buffered to the path, if any, and ends the file. */
  public void close() throws ConfigException
  {
    if (this.path != null && this.buffer.length() > 0)
    {
      flush();
    }
    this.opened = false;
  }

  /** Closes and empties the buffer. */
  public void dispose() throws ConfigException
  {
    close();
    this.buffer.setLength(0);
    this.position = 0;
    this.values.clear();
  }
}
