package CalvoRio;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The attributes of an item as named values: an operation's inputs, or the attributes it
 * collects. Names are listed in sorted order.
 */
public class AttributeMap
{
  private final RsbItem item;

  public AttributeMap(RsbItem item)
  {
    this.item = item;
  }

  public void set(String name, String value) throws EvaluationException
  {
    this.item.setValue(name, value, false);
  }

  public String get(String name) throws EvaluationException
  {
    return (String)this.item.getValue(name, -1);
  }

  public Iterable<String> names()
  {
    ArrayList<String> names = new ArrayList<String>(this.item.getAttributes().keySet());
    Collections.sort(names);
    return names;
  }

  /**
   * The names matching the wildcard pattern, ignoring case.
   */
  public Iterable<String> findNames(String pattern)
  {
    ArrayList<String> found = new ArrayList<String>();
    for (String name : names())
    {
      if (StringUtil2.matches(name, pattern, true))
      {
        found.add(name);
      }
    }
    return found;
  }
}
