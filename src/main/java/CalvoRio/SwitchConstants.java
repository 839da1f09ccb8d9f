/*
 * String keys and values for connection switching settings, covering a mode, a strategy,
 * replication flags and a master size, plus a default switch count of 1.
 */
package CalvoRio;

final class SwitchConstants {
  /**
   * The SwitchMode key takes none, failover or loadBalance.
   */
  public static final String SWITCH_MODE     = "SwitchMode";
  public static final String NONE            = "none";
  public static final String FAILOVER        = "failover";
  public static final String LOAD_BALANCE    = "loadBalance";

  /**
   * The SwitchStrategy key takes sequence, random or bestResponse.
   */
  public static final String SWITCH_STRATEGY = "SwitchStrategy";
  public static final String SEQUENCE        = "sequence";        
  public static final String RANDOM          = "random";          
  public static final String BEST_RESPONSE   = "bestResponse"; 
  
  public static final String REPLICATION     = "Replication";
  public static final String TRUE            = "true";
  public static final String FALSE           = "false";
  public static final String MASTER_SIZE     = "MasterSize";
  
  public static final int    DEFAULT_SWITCH_COUNT = 1;  
}
