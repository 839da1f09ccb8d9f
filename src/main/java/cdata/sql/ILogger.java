/*
 * Logs by message type and module from lazy suppliers, templates with arguments, byte ranges or
 * throwables, with an enabled check.
 */
package cdata.sql;

public interface ILogger {
  int getVerbosity();

  boolean isEnabled(int type, ILogModule module);
  void log(int type, ILogModule module, ILogMessageSupplier messageSupplier);
  void log(int type, ILogModule module, String messageTemplate, Object... args);

  void log(int type, ILogModule module, byte[] bytes, int offs, int len);

  void log(int type, ILogModule module, Throwable thrown);
}
