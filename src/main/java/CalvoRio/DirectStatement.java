package CalvoRio;

/**
 * Any ordinary statement under DirectExecution: it goes to the data access as parsed, with no kind of its own.
 */
public class DirectStatement extends StatementBase {
}
