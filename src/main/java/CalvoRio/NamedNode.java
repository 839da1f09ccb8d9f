package CalvoRio;

import java.util.ArrayList;

/**
 * A named node with name/value pairs and child nodes.
 */
class NamedNode
{
  private String name = null;
  private ArrayList<NamedValue> values = null;
  private ArrayList<NamedNode> children = null;
  
  public NamedNode(String paramString)
  {
    this.name = paramString;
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
  
  public void addValue(String paramString1, String paramString2)
  {
    this.values.add(new NamedValue(paramString1, paramString2));
  }
  
  public void addChild(NamedNode paramNamedNode)
  {
    this.children.add(paramNamedNode);
  }
  
  // Without a node name the own values are searched, otherwise the matching descendant nodes.
  public void collectValues(String paramString1, String paramString2, ArrayList<String> paramArrayList)
  {
    // A null value name collects nothing.
    if (paramString2 == null) {
      return;
    }
    if (paramString1 == null) {
      collectNamedValues(this.values, paramString2, paramArrayList);
    } else if (hasChildren()) {
      collectFromChildren(this.children, paramString1, paramString2, paramArrayList);
    }
  }
  
  /**
   * Walks the tree depth-first and matches names case-sensitively. The subtree of a matching node
   * is not searched further. Results are appended in tree order.
   */
  private static void collectFromChildren(ArrayList<NamedNode> paramArrayList1, String paramString1, String paramString2, ArrayList<String> paramArrayList2)
  {
    Object localObject = null;
    for (int i = 0; i < paramArrayList1.size(); i++)
    {
      localObject = paramArrayList1.get(i);
      if (((NamedNode)localObject).getName().equals(paramString1)) {
        collectNamedValues(((NamedNode)localObject).getValues(), paramString2, paramArrayList2);
      } else if (((NamedNode)localObject).hasChildren()) {
        collectFromChildren(((NamedNode)localObject).getChildren(), paramString1, paramString2, paramArrayList2);
      }
    }
  }
  
  /**
   * Every value with the name is added, so duplicates are kept in order.
   */
  private static void collectNamedValues(ArrayList<NamedValue> paramArrayList1, String paramString, ArrayList<String> paramArrayList2)
  {
    Object localObject = null;
    for (int i = 0; i < paramArrayList1.size(); i++)
    {
      localObject = paramArrayList1.get(i);
      if (((NamedValue)localObject).getName().equals(paramString)) {
        paramArrayList2.add(((NamedValue)localObject).getValue());
      }
    }
  }
}
