package CalvoRio;

/**
 * Tells which errors of the metadata cache mean that an entry is missing and must be fetched and
 * written again: an entry past its expire time (CacheTable.checkCreateTime).
 */
final class CacheErrorHandler {
   private CacheErrorHandler() {
   }

   public static boolean isMissingNode(EvaluationException ex) {
      return CacheTable.EXPIRED.equals(ex.getCode());
   }
}
