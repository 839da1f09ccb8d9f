/*
 * Tree of named nodes, each holding an ordered list of name/value string pairs. A search collects
 * every value with a given name, taken from the node itself or from descendants that have a given
 * node name. The getters return the live lists, so changes made through them change the node.
 */
package CalvoRio;

import java.util.ArrayList;

class NamedNode
{
  private String name = null;
  private ArrayList<NamedValue> values = null;
  private ArrayList<NamedNode> children = null;
  
  public NamedNode(String name)
  {
    this.name = name;
    this.values = new ArrayList<>();
    this.children = new ArrayList<>();
  }
  
  public String getName()
  {
    return this.name;
  }
  
  public ArrayList<NamedNode> getChildren()
  {
    return this.children;
  }
  
  public ArrayList<NamedValue> getValues()
  {
    return this.values;
  }
  
  public boolean hasChildren()
  {
    if (this.children.size() > 0) {
      return true;
    }
    return false;
  }
  
  public void addValue(String name, String value)
  {
    this.values.add(new NamedValue(name, value));
  }
  
  public void addChild(NamedNode child)
  {
    this.children.add(child);
  }
  
  // Without a node name the own values are searched, otherwise the matching descendant nodes.
  public void collectValues(String nodeName, String valueName, ArrayList<String> results)
  {
    // A null value name yields nothing; results is only appended to, so it can accumulate across
    // calls.
    if (valueName == null) {
      return;
    }
    if (nodeName == null) {
      collectNamedValues(this.values, valueName, results);
    } else if (hasChildren()) {
      collectFromChildren(this.children, nodeName, valueName, results);
    }
  }
  
  /**
   * Searches depth-first in child order with case-sensitive equals. A matching node contributes
   * its values and its subtree is not searched; a non-matching node is descended into.
   */
  private static void collectFromChildren(ArrayList<NamedNode> nodes, String nodeName, String valueName, ArrayList<String> results)
  {
    Object node = null;
    for (int i = 0; i < nodes.size(); i++)
    {
      node = nodes.get(i);
      if (((NamedNode)node).getName().equals(nodeName)) {
        collectNamedValues(((NamedNode)node).getValues(), valueName, results);
      } else if (((NamedNode)node).hasChildren()) {
        collectFromChildren(((NamedNode)node).getChildren(), nodeName, valueName, results);
      }
    }
  }
  
  /**
   * Every matching pair is added in list order, duplicates included.
   */
  private static void collectNamedValues(ArrayList<NamedValue> namedValues, String valueName, ArrayList<String> results)
  {
    Object namedValue = null;
    for (int i = 0; i < namedValues.size(); i++)
    {
      namedValue = namedValues.get(i);
      if (((NamedValue)namedValue).getName().equals(valueName)) {
        results.add(((NamedValue)namedValue).getValue());
      }
    }
  }
}
