package CalvoRio;

/**
 * A client message asking to run a command: its type (a MySQL command byte) and the command text.
 */
class ExecuteCommandMessage {
  public static final int COM_INIT_DB = 2;
  public static final int COM_QUERY = 3;
  public static final int COM_STMT_PREPARE = 22;
  public static final int COM_STMT_EXECUTE = 23;

  private final int type;
  private final String command;

  public ExecuteCommandMessage(int type, String command) {
    this.type = type;
    this.command = command;
  }

  public int getType() {
    return this.type;
  }

  public String getCommand() {
    return this.command;
  }

  /**
   * The name logged for a message type; an unknown type shows its number.
   */
  public static String getTypeName(int type) {
    switch (type) {
      case COM_INIT_DB:
        return "COM_INIT_DB";
      case COM_QUERY:
        return "COM_QUERY";
      case COM_STMT_PREPARE:
        return "COM_STMT_PREPARE";
      case COM_STMT_EXECUTE:
        return "COM_STMT_EXECUTE";
      default:
        return "COM_UNKNOWN(" + type + ")";
    }
  }
}
