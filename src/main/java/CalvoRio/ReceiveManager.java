/*
 * Routes received messages into one of three queues by group number. After each enqueue it
 * notifies the session's receive listener with that queue's pending count. poll takes a batch from
 * a group's queue, and restore puts a batch's messages back. earliestDeadline reports the soonest
 * positive deadline across the three queues.
 */
package CalvoRio;

/**
 * Keeps one receive queue per message group.
 */
class ReceiveManager {

	private ReceiveQueue[] queues = new ReceiveQueue[3]; 

	ProtocolSession owner = null; 

	public ReceiveManager(ProtocolSession owner) {
		this.owner = owner;
		this.queues[0] = new ReceiveQueue(this); 
		this.queues[1] = new ReceiveQueue(this);
		this.queues[2] = new ReceiveQueue(this); 
	}

	public void receive(ReceivedMessage obj) {
		// Negative groups are silently dropped; any other group indexes the three-slot array, so
		// only 0, 1 and 2 are valid.
		if (obj.getGroup() < 0) return;
		this.queues[obj.getGroup()].enqueue(obj);
		owner.getReceiveListener().queueChanged(obj.getGroup(), false, this.queues[obj.getGroup()].pending); 
	}

	public MessageBatch poll(int group, boolean timerOut) {
		return this.queues[group].take(timerOut); 
	}

	/**
	 * Smallest positive deadline of the queues, or 0 if none is set.
	 */
	public long earliestDeadline() {
		long d0 = this.queues[0].deadline;
		long d1 = this.queues[1].deadline;
		long d2 = this.queues[2].deadline;
		// Deadlines 0, 500 and 200 give 200, since zero means unset. Three zeros leave MAX_VALUE
		// untouched, so 0 is returned.
		long minDeadline = Long.MAX_VALUE; 
		if (d0 > 0 && d0 < minDeadline) minDeadline = d0;
		if (d1 > 0 && d1 < minDeadline) minDeadline = d1;
		if (d2 > 0 && d2 < minDeadline) minDeadline = d2; 
		return minDeadline == Long.MAX_VALUE ? 0 : minDeadline;  
	}

	public void restore(int group, MessageBatch queue) {
		this.queues[group].requeue(queue.messages); 
	}

	public void log(String text) {
		owner.log("[Receive Manager] " + text);
	}

}
