/*
 * Turns the inherited codeLengths array into a shorter symbol list in which 0 to 15 are literal
 * lengths and 16, 17 and 18 stand for runs, each run symbol carrying a repeat count in 2, 3 or 7
 * extra bits. encode must run first. countFrequencies then adds the symbol counts to a frequency
 * tree, and writeTo writes a tree's table followed by every symbol and its extra bits. The arrays
 * codes, repeatCounts and repeatBits run in parallel and share the index count.
 */
package CalvoRio;

class CodeLengthEncoder extends HuffmanTree
{
  /**
   * Number of symbols filled in codes; encode appends from its current value rather than from
   * zero.
   */
  int count = 0;
  byte[] codes;
  int[] repeatCounts, repeatBits;

  public CodeLengthEncoder(int dataCodes, int maxLength)
  {
    super(dataCodes, maxLength);
    count = 0;
  }

  // Counts the entries from pos on that equal startBits, at most max of them.
  private int countRun(int startBits, int pos, int max) 
  {
    int count;
    for (count = 0; (pos < codeLengths.length) && (count < max) && (codeLengths[pos++] == startBits); count++)
    {
    }
    return count;
  }
   
  public void encode() 
  {
    int pos = 0;
    this.codes = new byte[codeLengths.length];
    this.repeatCounts = new int[codeLengths.length];
    this.repeatBits = new int[codeLengths.length];
    while (pos < codeLengths.length)
    {
      if (codeLengths[pos] == 0) 
      {
        // The run includes the entry at pos, so it spans 1 to 138 zeros; 18 covers 11 to 138 and
        // 17 covers 3 to 10.
        int count = countRun(0, pos + 1, 137) + 1;
        if (pos + count == codeLengths.length)
        {
          // Special case - end zeros are removed completely.
          if (this.count == 0)
          {
            // But at least one entry is required 
            codes[this.count++] = 0;
          }
          // No further need to run
          return;
        }
        else if (count >= 11) 
        {
          repeatBits[this.count] = 7;
          repeatCounts[this.count] = count - 11;
          codes[this.count++] = 18;
          pos += count;
        }
        else if (count >= 3) 
        {
          repeatBits[this.count] = 3;
          repeatCounts[this.count] = count - 3;
          codes[this.count++] = 17;
          pos += count;
        }
        else 
        {
          codes[this.count++] = 0;
          pos++;
        }
      } 
      else 
      {
        // The run is the literal plus up to 6 copies. Example: lengths 3,3,3,3,3,0,0,0,0,5,0,0
        // give 3, 16 with extra 1, 17 with extra 1, 5, and the last two zeros are dropped.
        int count = countRun(codeLengths[pos], pos + 1, 6) + 1;
        codes[this.count++] = codeLengths[pos];
        pos++;
        if (count >= 4) 
        {
           // Code 16 repeats the previous length.
           repeatCounts[this.count] = (byte) (count - 4);
           repeatBits[this.count] = 2;
           codes[this.count++] = 16;
           pos += count - 1;
        }
      }         
    }
  }
   
  public void writeTo(BitOutputStream bs, HuffmanTree encoder) 
  {
    encoder.writeTable(bs);
    for (int i = 0; i < count; i++) 
    {
      encoder.writeSymbol(codes[i]);
      if (codes[i] > 15) 
        bs.writeBits(repeatCounts[i], repeatBits[i]);
    }
  }
  
  public void countFrequencies(HuffmanTree freq) 
  {
    for (int i = 0; i < count; i++)
      freq.frequencies[codes[i]]++;
  }
}
