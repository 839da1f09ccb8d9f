package CalvoRio;

/**
 * The matches the window finds at one position, shortest first: count of them, each a length and
 * a distance (less one, as LZMA counts it).
 */
final class MatchList {
	int count;
	final int[] lens;
	final int[] dists;

	MatchList(int count, int[] lens, int[] dists) {
		this.count = count;
		this.lens = lens;
		this.dists = dists;
	}
}
