package CalvoRio;

/**
 * The part of an LZMA encoder that chooses symbols: the window, the four repeated distances
 * (reps, each less one), the length at which a match is taken at once (niceLen), and the choice
 * getOptimum makes, its length returned and its kind in back (-1 a literal, 0 to 3 a repeated
 * distance, 4 and up a new distance plus 4). readAhead counts the positions the window has moved
 * past the symbols already chosen (-1 when none). The literal context and position bits, the
 * position bits and the dictionary size are those of the coder; only the window takes the size.
 */
abstract class LzmaEncoderBase {
	protected final RangeEncoder rangeEncoder;
	protected final LzWindow window;
	protected final int[] reps = new int[4];
	protected final int niceLen;
	int readAhead = -1;
	int back;

	LzmaEncoderBase(RangeEncoder rangeEncoder, LzWindow window, int literalContextBits, int literalPositionBits,
			int positionBits, int dictionarySize, int niceLen) {
		this.rangeEncoder = rangeEncoder;
		this.window = window;
		this.niceLen = niceLen;
	}

	abstract int getOptimum();

	MatchList findMatches() {
		++readAhead;
		return window.findMatches();
	}

	void skip(int length) {
		readAhead += length;
		window.skip(length);
	}

	/**
	 * Chooses the next symbol, counts its bytes as coded and keeps the repeated distances as LZMA
	 * does: a new distance goes to the front, a repeated one moves there. Returns the length; back
	 * tells the kind. The first byte is always a literal, for no distance reaches back from it.
	 */
	int encodeSymbol() {
		back = -1;
		if (!window.isStarted()) {
			skip(1);
			--readAhead;
			return 1;
		}
		int length = getOptimum();
		if (back >= 4) {
			System.arraycopy(reps, 0, reps, 1, 3);
			reps[0] = back - 4;
		} else if (back > 0) {
			int distance = reps[back];
			System.arraycopy(reps, 0, reps, 1, back);
			reps[0] = distance;
		}
		readAhead -= length;
		return length;
	}
}
