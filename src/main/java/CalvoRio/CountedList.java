/*
 * Groups a public count, an atomic sequence seeded by the constructor, and an item list that stays
 * null until assigned.
 */
package CalvoRio;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

class CountedList<T> {
	public int count = 0;
	public AtomicInteger sequence;
	public List<T> items;

	public CountedList(int sequence) {
		this.sequence = new AtomicInteger(sequence);
	}
}
