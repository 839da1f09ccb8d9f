/*
 * The driver's error: a chain of ErrorRecords (its own, then those of the DriverExceptions it
 * wraps), an SQLSTATE for JDBC callers, and details that are not part of the message. It is thrown
 * where CacheMissException is declared, so it is one.
 */
package cdata.sql;

import CalvoRio.CacheMissException;
import CalvoRio.ErrorVisitor;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DriverException extends CacheMissException {
   public static final String GENERAL_ERROR = "HY000";
   public static final String NOT_SUPPORTED = "0A000";

   private final ErrorRecord record;
   private final String sqlState;

   public DriverException(int code, String sqlState, String message, String details, Throwable cause) {
      this(new ErrorRecord(ErrorSource.CORE, code, message), sqlState, details, cause);
   }

   public DriverException(ErrorRecord record, String sqlState, String details, Throwable cause) {
      super(record.source().name(), record.message(), details, cause);
      this.record = record;
      this.sqlState = sqlState;
   }

   public int code() {
      return record.code();
   }

   public String getSqlState() {
      return sqlState;
   }

   public SQLException toSQLException() {
      return new SQLException(getMessage(), getSqlState(), code(), getCause());
   }

   /**
    * This error's record first, then the records of the DriverExceptions in its cause chain.
    */
   public List<ErrorRecord> recordsTopToBottom() {
      List<ErrorRecord> records = new ArrayList<ErrorRecord>();
      for (Throwable t = this; t != null; t = t.getCause()) {
         if (t instanceof DriverException) {
            records.add(((DriverException) t).record);
         }
      }
      return records;
   }

   /**
    * The value of the property in the topmost record that has it, or null.
    */
   public String findFirstProperty(String name) {
      for (ErrorRecord r : recordsTopToBottom()) {
         if (r.properties.containsKey(name)) {
            return r.properties.get(name);
         }
      }
      return null;
   }

   /**
    * One line per record, "[SOURCE:code] message"; verbose adds the properties and the details.
    */
   public String format(boolean verbose) {
      StringBuilder sb = new StringBuilder();
      for (ErrorRecord r : recordsTopToBottom()) {
         if (sb.length() > 0) {
            sb.append("\r\n");
         }
         sb.append('[').append(r.source()).append(':').append(r.code()).append("] ").append(r.message());
         if (verbose && !r.properties.isEmpty()) {
            sb.append(' ').append(r.properties);
         }
      }
      if (verbose && getDetails() != null) {
         sb.append("\r\n").append(getDetails());
      }
      return sb.toString();
   }

   public void visit(ErrorVisitor visitor) {
      for (ErrorRecord r : recordsTopToBottom()) {
         visitor.visit(r);
      }
   }

   /**
    * Writes the records and details as one entry at level 0, the level of errors.
    */
   public void log(BaseCoreLogger logger, ILogModule category) {
      logger.log(0, category, format(true));
   }
}
