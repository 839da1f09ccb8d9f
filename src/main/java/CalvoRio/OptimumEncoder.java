/*
 * Chooses each LZMA symbol quickly instead of searching for the best parse. At each position
 * getOptimum compares the four repeat distances with the longest new match from findMatches. It
 * may also look one position ahead to decide whether a literal now is better. The result is a
 * length, with back set to -1 for a literal, 0-3 for a repeat slot, or the distance plus 4 for a
 * new match.
 */
package CalvoRio;

final class OptimumEncoder extends LzmaEncoderBase {

	private static int minLen = 1;
	
	private static int maxLen = 272;

	private MatchList lengthState = null;
	
	OptimumEncoder(RangeEncoder pm, int initialNextState, int shortRepMatchCount, int shortRepRepCount, 
			int shortRepRepRepCount, int longRepMatchCount, int longRepRepCount, int litState, 
			int stateIndex) {
		// A maximum length of 273 is passed to the window, and the minimum match length there is
		// never below 1.
		super(pm, LzWindow.create(shortRepRepRepCount, Math.max(longRepMatchCount, minLen), maxLen, longRepRepCount, 273, litState, stateIndex), initialNextState, shortRepMatchCount, shortRepRepCount, shortRepRepRepCount, longRepRepCount);
		
	}

	// True if smallDist is much smaller than bigDist.
    private boolean isShortDistance(int smallDist, int bigDist) {
		// Compares against bigDist divided by 128. For example, 100 is short next to 20000 because
		// 20000 >>> 7 = 156.
		return smallDist < bigDist >>> 7;
	}

	// Chooses the next symbol; returns its length (1 with back == -1 for a literal).
	@Override
	int getOptimum() {
		// findMatches runs here only when no earlier look-ahead already left results for this
		// position.
		if (readAhead == -1) {
			lengthState = findMatches();
		}
		back = -1;
		int tmpPos = Math.min(window.getAvail(), 273);
		// With fewer than two bytes available, no match is possible, so the encoder emits a
		// literal.
		if (tmpPos < 2) {
			return 1;
		}
		int bestRepLen = 0;
		int bestRepDist = 0;
		for (int i = 0; i < 4; i++) {
			int matchLen = window.getMatchLen(this.reps[i],
					tmpPos);
			if (matchLen >= 2) {
				// A repeat match reaching niceLen is taken at once. skip consumes the rest of its
				// bytes, because the current byte is covered by the return value.
				if (matchLen >= niceLen) {
					back = i;
					skip(matchLen - 1);
					return matchLen;
				}
				if (matchLen > bestRepLen) {
					bestRepLen = matchLen;
					bestRepDist = i;
				}
			}
		}
		int bestRepLenAndDist = 0;
		int bestRepDistAndLen = 0;
		// bestRepDistAndLen holds the longest new match's length and bestRepLenAndDist its
		// distance.
		if (lengthState.count > 0) {
			bestRepDistAndLen = lengthState.lens[lengthState.count - 1];
			bestRepLenAndDist = lengthState.dists[lengthState.count - 1];
			if (bestRepDistAndLen >= niceLen) {
				back = bestRepLenAndDist + 4;
				skip(bestRepDistAndLen - 1);
				return bestRepDistAndLen;
			}
			// Drops the longest match when a match one byte shorter has a much shorter distance.
			// For example, lengths 5 and 6 at distances 10 and 5000 keep length 5 at distance 10,
			// because 10 < 5000 >>> 7 = 39.
			while (lengthState.count > 1
					&& bestRepDistAndLen == lengthState.lens[lengthState.count - 2] + 1) {
				if (!isShortDistance(lengthState.dists[lengthState.count - 2],
						bestRepLenAndDist)) {
					break;
				}

				lengthState.count--;
				bestRepDistAndLen = lengthState.lens[lengthState.count - 1];
				bestRepLenAndDist = lengthState.dists[lengthState.count - 1];
			}
			// A two-byte match at distance 128 or more is ruled out by setting its length to 1.
			if (bestRepDistAndLen == 2 && bestRepLenAndDist >= 0x80) {
				bestRepDistAndLen = 1;
			}
		}
		// Prefers the repeat match when it is at most one byte shorter than the new match. It
		// allows two bytes shorter when the new distance is at least 512, and three bytes shorter
		// when it is at least 32768.
		if (bestRepLen >= 2
				&& (bestRepLen + 1 >= bestRepDistAndLen
						|| bestRepLen + 2 >= bestRepDistAndLen
						&& bestRepLenAndDist >= (1 << 9)
						|| bestRepLen + 3 >= bestRepDistAndLen
						&& bestRepLenAndDist >= (1 << 15))) {
			back = bestRepDist;
			skip(bestRepLen - 1);
			return bestRepLen;
		}

		if (bestRepDistAndLen >= 2 && tmpPos > 2) {
			// Looks ahead one position. If a clearly longer or much closer match starts there, a
			// literal is emitted now so that match can be used next.
			lengthState = findMatches();
			if (lengthState.count > 0) {
				int longLen2 = lengthState.lens[lengthState.count - 1];
				int longDist2 = lengthState.dists[lengthState.count - 1];
				if (longLen2 >= bestRepDistAndLen && longDist2 < bestRepLenAndDist
						|| longLen2 == bestRepDistAndLen + 1
						&& !isShortDistance(bestRepLenAndDist, longDist2)
						|| longLen2 > bestRepDistAndLen + 1
						|| longLen2 + 1 >= bestRepDistAndLen
						&& bestRepDistAndLen >= 3
						&& isShortDistance(longDist2, bestRepLenAndDist)) {
					return 1;
				}
			}
			// Also emits a literal when some repeat distance already covers all but one byte of
			// the new match, and never fewer than two bytes.
			int len2Limit = Math.max(bestRepDistAndLen - 1, 2);
			for (int i = 0; i < 4; i++) {
				if (window.getMatchLen(this.reps[i],
						len2Limit) == len2Limit) {
					return 1;
				}
			}
			back = bestRepLenAndDist + 4;
			// Skips one byte fewer than the earlier branches, to account for the extra findMatches
			// call just above.
			skip(bestRepDistAndLen - 2);
			return bestRepDistAndLen;
		}
		return 1;
	}


}
