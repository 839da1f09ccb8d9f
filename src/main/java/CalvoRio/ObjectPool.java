/*
 * Keeps reusable PooledObject instances for one url, up to capacity. activeCount counts every live
 * object the pool created, whether idle or lent out, and goes down only in destroy. idleQueue
 * holds returned objects. The permits semaphore starts at zero and gains one permit per queued
 * object, so poll waits for a permit before removing from the queue. acquire creates a new object
 * when none are idle, and otherwise waits for an idle one. release re-queues an object with a
 * fresh expiry, and evictExpired closes stale idle objects.
 */
package CalvoRio;

import java.util.LinkedList;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

class ObjectPool
{
  private String url = null;
  private long ttlMillis = 0L;
  private int capacity = 0;
  private int waitMillis;
  private AtomicInteger idleCount;
  private AtomicInteger activeCount;
  private final LinkedList<PooledObject> idleQueue = new LinkedList();
  private Semaphore permits;

  public ObjectPool(String id, long ttlMillis, int capacity)
  {
    this.url = id;
    this.ttlMillis = ttlMillis;
    this.capacity = capacity;
    this.idleCount = new AtomicInteger(0);
    this.activeCount = new AtomicInteger(0);
    this.permits = new Semaphore(0, true);
    this.waitMillis = 1000;
  }

  public String getUrl()
  {
    return this.url;
  }

  public PooledObject acquire() throws CacheMissException
  {
    PooledObject obj = null;
    if ((this.idleCount.get() == 0) && (this.activeCount.get() < this.capacity)) {
      obj = create();
    }
    if (obj == null) {
      obj = poll(this.waitMillis);
    }

    // A polled object that is no longer open is discarded, which lowers activeCount so a
    // replacement can be created below capacity. null is returned when the pool is full and
    // nothing frees up within waitMillis (1000 ms).
    if ((obj != null) && 
      (!(obj.isOpen()))) {
      discard(obj);
      obj = null;
    }

    if ((obj == null) && (this.activeCount.get() < this.capacity)) {
      obj = create();
    }
    return obj;
  }

  public void release(PooledObject obj)
  {
    offer(obj, true);
  }

  public void discard(PooledObject obj) {
    destroy(obj);
  }

  /**
   * Checks at most as many objects as were idle at the start. Each is taken with a 1 ms wait and
   * re-queued only if it is still open and not past its expiry; otherwise it is closed. Exceptions
   * are swallowed, so one failure does not end the sweep.
   */
  public void evictExpired()
  {
    int idleCount = this.idleCount.get();
    for (int i = 0; i < idleCount; i++) {
      if (this.idleCount.get() > 0) {
        try {
          PooledObject obj = poll(1);
          if (obj != null) {
            if ((obj.isOpen()) && 
              (obj.getExpiresAt() >= System.currentTimeMillis()))
              offer(obj, false);
            else
              destroy(obj);
          }
        } catch (Exception ex) {
        }
      }
    }
  }

  public int getIdleCount()
  {
    return this.idleCount.get();
  }

  public int getActiveCount() {
    return this.activeCount.get();
  }

  /**
   * Closed objects are destroyed instead of queued. So are objects whose label no longer maps to
   * the group key of this pool's url (both through HttpUrlHelper.getGroupKey). The group, id and
   * label are read before reset and set back after it.
   */
  private void offer(PooledObject obj, boolean updateExpiration)
  {
    String label = obj.getLabel();
    String group = obj.getGroup();
    String id = obj.getId();
    // release passes true, so the object expires ttlMillis from now. evictExpired passes false,
    // which keeps the object's current expiry.
    long expiresAt = updateExpiration ? System.currentTimeMillis() + this.ttlMillis : obj.getExpiresAt();

    if (!(obj.isOpen())) {
      destroy(obj);
      return;
    }

    obj.reset();

    obj.setExpiresAt(expiresAt);

    boolean keepAlive = true;
    try
    {
      String data = HttpUrlHelper.getGroupKey(label, null, null, null, false);
      keepAlive = TextUtil.areEqual(HttpUrlHelper.getGroupKey(this.url, null, null, null, false), data, true);
    }
    catch (Exception ex)
    {
      keepAlive = false;
    }

    if (!(keepAlive)) {
      destroy(obj);
      return;
    }

    // Queue insertion, the idle count and the permit release happen under one lock, so a poll that
    // gets the permit finds the object queued.
    synchronized (this.idleQueue) {
      obj.setGroup(group);
      obj.setId(id);
      obj.setLabel(label);
      this.idleQueue.addLast(obj);
      this.idleCount.incrementAndGet();
      try {
        this.permits.release();
      } catch (Exception ex) {
        String message = "[HttpUrlGroup] Failed to release semaphore, error: " + TextUtil.getMessage(ex);
        throw new RuntimeException(message, ex);
      }
    }
  }

  /**
   * With a positive timeout, this waits up to that many milliseconds and retries after interrupts
   * until the deadline. With zero or less, it retries in 20 ms slices until a permit arrives. Each
   * permit matches one queued object, so removeFirst always has an object to take.
   */
  private PooledObject poll(int timeout)
  {
    boolean aquired = false;
    PooledObject conn = null;
    long start = timeout + System.currentTimeMillis();
    while ((timeout <= 0) || ((timeout > 0) && (start > System.currentTimeMillis()))) {
      try
      {
        if (timeout <= 0)
          aquired = this.permits.tryAcquire(20L, TimeUnit.MILLISECONDS);
        else
          aquired = this.permits.tryAcquire(timeout, TimeUnit.MILLISECONDS);
        if (aquired) break;
      } catch (InterruptedException ex) {
        ExceptionUtil.handle(ex);
      }
    }
    if (aquired) {
      synchronized (this.idleQueue) {
        this.idleCount.decrementAndGet();
        conn = this.idleQueue.removeFirst();
      }
    }
    return conn;
  }

  private void destroy(PooledObject obj)
  {
    // activeCount drops before close, matching the increment in create, so the count tracks live
    // objects.
    this.activeCount.decrementAndGet();
    obj.close();
  }

  private void finalizeItem(PooledObject object)
  {
    object.dispose();
  }

  private PooledObject create() {
    int count;
    do {
      count = this.activeCount.get();
      if (count >= this.capacity) return null;
    } while (!this.activeCount.compareAndSet(count, count + 1));
    return new PooledObject(getUrl(), HttpUrlHelper.createContext());
  }
}
