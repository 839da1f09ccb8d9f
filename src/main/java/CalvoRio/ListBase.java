package CalvoRio;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the library's lists: subclasses read the items list directly and add typed getters.
 */
class ListBase
{
   protected final List<Object> items = new ArrayList<>();
}
