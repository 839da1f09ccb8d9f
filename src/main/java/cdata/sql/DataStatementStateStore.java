package cdata.sql;

import java.util.Hashtable;

//layered state store: each store can fall back to its parent store
public class DataStatementStateStore extends Hashtable<String, Object> {

  //can be null
  private final DataStatementStateStore parentStateStore;

  public DataStatementStateStore(DataStatementStateStore parent){
    super();
    parentStateStore = parent;
  }

  //iterate over the stack of state stores to get an object
  public Object getObjectFromFirstStateStoreThatContainsKey(String key){
    // Hashtable holds no null values, so null here means no store in the chain has the key. A null
    // key throws.
    DataStatementStateStore stateStore = findFirstStateStoreThatContainsKey(key);
    return stateStore != null ? stateStore.get(key) : null;
  }

  public DataStatementStateStore findFirstStateStoreThatContainsKey(String key){
    DataStatementStateStore stateStore = this;
    while (stateStore != null){
      // The nearest store wins: an entry in this store shadows the same key in any ancestor.
      if (stateStore.containsKey(key)){
        return stateStore;
      }
      stateStore = stateStore.parentStateStore;
    }
    return null;
  }

  //traverse the entire state store and remove a property under the specified key
  public void removeKeyFromEveryStateStore(String key){
    // Clears the key from this store and every ancestor so no parent value shows through
    // afterwards. Stores below this one are not reached.
    DataStatementStateStore stateStore = this;
    while (stateStore != null){
      if (stateStore.containsKey(key)){
        stateStore.remove(key);
      }
      stateStore = stateStore.parentStateStore;
    }
  }

  public DataStatementStateStore getParentStateStore(){
    return parentStateStore;
  }

  public DataStatementStateStore getRootStateStore(){
    DataStatementStateStore stateStore = this;
    // With no parent, this store is itself the root.
    while (stateStore.parentStateStore != null)
      stateStore = stateStore.parentStateStore;
    return stateStore;
  }
}
