/*
 * Holds a settable integer index that stays -1 until setIndex is called.
 */
package CalvoRio;

abstract class IndexedBase {
	protected int index;
	
	public IndexedBase() {
		index = -1;
	}
	
	public void setIndex(int i) {
		this.index = i;
	}
	
}
