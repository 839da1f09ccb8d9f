package cdata.sql;

/**
 * The module a log entry belongs to. Loggers filter on lookupName; the code and the connection and
 * query ids are printed at the head of the entry by build. The with methods give a changed copy.
 */
public interface ILogModule {
  String code();

  /** The lower-case module name that module filters are keyed by. */
  String lookupName();

  String connId();

  ILogModule withConnId(String connId);

  ILogModule withQryId(String qryId);

  ILogModule withCode(String code);

  /** Appends "[code][connId][qryId] ", leaving out the ids that are not set. */
  void build(StringBuilder buffer);
}
