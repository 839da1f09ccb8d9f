package CalvoRio;

import java.util.Base64;

/**
 * Encodes a block of bytes into text. Format 1 is Base64; lines longer than the maximum line
 * length are broken with CRLF (encode(2)) or LF (encode(1)), encode(0) breaks none.
 */
public class Encoder {
  public static final int FORMAT_BASE64 = 1;

  private int format = FORMAT_BASE64;
  private int maxLineLength = 76;
  private byte[] data = new byte[0];
  private byte[] encoded = new byte[0];

  public Encoder(Object owner, Object sync) {
  }

  public void setFormat(int format) {
    if (format != FORMAT_BASE64) {
      throw new ConfigException(210, "Unknown encoding format: " + format);
    }
    this.format = format;
  }

  public void setMaxLineLength(int maxLineLength) {
    this.maxLineLength = maxLineLength;
  }

  public void setData(byte[] data) {
    this.data = data == null ? new byte[0] : data;
  }

  public byte[] getEncoded() {
    return encoded;
  }

  /**
   * Encodes the data into getEncoded, breaking it into lines as the mode says.
   */
  public void encode(int lineBreaks) {
    String text = Base64.getEncoder().encodeToString(data);
    if (lineBreaks != 0 && maxLineLength > 0 && text.length() > maxLineLength) {
      String eol = lineBreaks == 2 ? "\r\n" : "\n";
      StringBuilder sb = new StringBuilder();
      for (int i = 0; i < text.length(); i += maxLineLength) {
        if (i > 0) {
          sb.append(eol);
        }
        sb.append(text, i, Math.min(text.length(), i + maxLineLength));
      }
      text = sb.toString();
    }
    encoded = StringUtil2.stringToBytes(text);
  }
}
