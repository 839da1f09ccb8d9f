package CalvoRio;

/**
 * How a data access treats its own failed calls under RetryDataAccess: whether a retryable error
 * is retried, and what is done with an error that is given up on before it is thrown.
 */
public interface ErrorPolicy {
   boolean shouldRetry(EvaluationException e);

   void handle(Exception e) throws Exception;
}
