package CalvoRio;

import org.tukaani.xz.ArrayCache;
import org.tukaani.xz.lz.LZEncoder;
import org.tukaani.xz.lz.Matches;

/**
 * The LZ window and match finder of the LZMA encoder, done by the XZ for Java library
 * (org.tukaani:xz): the data to code is filled in, and the finder reports the matches at the
 * current position and moves on.
 */
final class LzWindow {
	/** Match finder kinds: hash chain and binary tree over 4-byte hashes. */
	static final int MF_HC4 = LZEncoder.MF_HC4;
	static final int MF_BT4 = LZEncoder.MF_BT4;

	private final LZEncoder finder;

	private LzWindow(LZEncoder finder) {
		this.finder = finder;
	}

	/**
	 * A window of dictionarySize bytes, keeping extraBefore bytes before it and extraAfter after
	 * the coded position, finding matches up to niceLength (and matchLengthMax when extended) with
	 * the finder of kind matchFinder searched to depthLimit (0 for its default).
	 */
	static LzWindow create(int dictionarySize, int extraBefore, int extraAfter, int niceLength,
			int matchLengthMax, int matchFinder, int depthLimit) {
		return new LzWindow(LZEncoder.getInstance(dictionarySize, extraBefore, extraAfter, niceLength,
				matchLengthMax, matchFinder, depthLimit, ArrayCache.getDefaultCache()));
	}

	/**
	 * Adds data to code; returns how many bytes of it fit.
	 */
	int fillWindow(byte[] data, int offset, int length) {
		return finder.fillWindow(data, offset, length);
	}

	/**
	 * Marks the data filled in so far as all there is for now, so the last bytes get coded too.
	 */
	void setFlushing() {
		finder.setFlushing();
	}

	/**
	 * Whether coding has moved past the first byte.
	 */
	boolean isStarted() {
		return finder.isStarted();
	}

	int getAvail() {
		return finder.getAvail();
	}

	/**
	 * How many bytes, up to lengthLimit, at the current position repeat those distance + 1 back.
	 */
	int getMatchLen(int distance, int lengthLimit) {
		return finder.getMatchLen(distance, lengthLimit);
	}

	MatchList findMatches() {
		Matches matches = finder.getMatches();
		return new MatchList(matches.count, matches.len.clone(), matches.dist.clone());
	}

	void skip(int length) {
		finder.skip(length);
	}
}
