package CalvoRio;

/**
 * A canonical Huffman code over dataCodes symbols: frequencies are counted into it, codeLengths
 * give each symbol's code length (0 for an unused symbol, at most maxLength), and writeTable
 * writes the lengths, 4 bits each, before the symbols written with writeSymbol.
 */
class HuffmanTree
{
  int[] frequencies;
  byte[] codeLengths;
  final int maxLength;
  private int[] codes;
  private BitOutputStream out;

  public HuffmanTree(int dataCodes, int maxLength)
  {
    this.frequencies = new int[dataCodes];
    this.codeLengths = new byte[dataCodes];
    this.maxLength = maxLength;
  }

  // Writes the code lengths to bs, and makes bs the target of later writeSymbol calls.
  public void writeTable(BitOutputStream bs)
  {
    this.out = bs;
    this.codes = canonicalCodes();
    for (byte length : codeLengths)
      bs.writeBits(length, 4);
  }

  // Writes the code of symbol, first bit first, as deflate sends Huffman codes.
  public void writeSymbol(int symbol)
  {
    int length = codeLengths[symbol];
    if (length == 0)
      throw new IllegalArgumentException("Symbol " + symbol + " has no code");
    for (int i = length - 1; i >= 0; i--)
      out.writeBits(codes[symbol] >>> i, 1);
  }

  // Gives the codes of RFC 1951 3.2.2: shorter codes first, and in symbol order within a length.
  private int[] canonicalCodes()
  {
    int[] lengthCount = new int[maxLength + 1];
    for (byte length : codeLengths)
    {
      if (length > maxLength)
        throw new IllegalStateException("Code length " + length + " exceeds " + maxLength);
      lengthCount[length]++;
    }
    lengthCount[0] = 0;
    int[] next = new int[maxLength + 2];
    int code = 0;
    for (int bits = 1; bits <= maxLength; bits++)
    {
      code = (code + lengthCount[bits - 1]) << 1;
      next[bits] = code;
    }
    int[] result = new int[codeLengths.length];
    for (int i = 0; i < codeLengths.length; i++)
    {
      if (codeLengths[i] != 0)
        result[i] = next[codeLengths[i]]++;
    }
    return result;
  }
}
