package CalvoRio;

/**
 * A stored procedure call ({call sp(1)}, CALL or the procedure text of mode 4): the data access runs it as a call.
 */
public class StoredProcedureStatement extends StatementBase {
}
