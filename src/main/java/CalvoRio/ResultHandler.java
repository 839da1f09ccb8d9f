package CalvoRio;

import java.util.concurrent.Callable;

/**
 * A request a subclass of AbstractDriverAccess runs itself: told its access and request, called
 * through RetrySettings, then run to build its result.
 */
public interface ResultHandler extends Callable<Object> {
   void init(AbstractDriverAccess access, RequestContext context) throws Exception;

   void run() throws Exception;

   HandlerResult getResult();
}
