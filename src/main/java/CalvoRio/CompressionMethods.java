package CalvoRio;

/**
 * Names the 7z coder method ids (the bytes of the id read as one big-endian number).
 */
final class CompressionMethods
{
  private CompressionMethods()
  {
  }

  // Gives the method's name, or the id in hex when it is not one of the known coders.
  public static String getName(long id)
  {
    if (id < 0 || id > 0xFFFFFFFFL)
      return "0x" + Long.toHexString(id);
    switch ((int) id)
    {
      case 0x00: return "Copy";
      case 0x03: return "Delta";
      case 0x04: return "BCJ_x86";
      case 0x21: return "LZMA2";
      case 0x030101: return "LZMA";
      case 0x03030103: return "BCJ";
      case 0x0303011B: return "BCJ2";
      case 0x03030205: return "PPC";
      case 0x03030401: return "IA64";
      case 0x03030501: return "ARM";
      case 0x03030701: return "ARMT";
      case 0x03030805: return "SPARC";
      case 0x030401: return "PPMD";
      case 0x040108: return "Deflate";
      case 0x040109: return "Deflate64";
      case 0x040202: return "BZip2";
      case 0x06F10701: return "7zAES";
      default: return "0x" + Long.toHexString(id);
    }
  }
}
