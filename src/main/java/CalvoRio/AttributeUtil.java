package CalvoRio;

import java.io.File;
import java.io.IOException;

/**
 * Helpers of scripts and items: attribute names (findSpec), script paths and files. The string
 * helpers (isEmpty, keys, matches) are StringUtil2's.
 */
public class AttributeUtil extends StringUtil2
{
  /**
   * The parts of an item attribute name, or null when it is not one: empty, holding characters
   * other than letters, digits and _ - . @ : * ?, or with an index that is not a positive number.
   */
  public static AttributeSpec findSpec(String attrName, boolean caseSensitive)
  {
    if (isEmpty(attrName))
    {
      return null;
    }
    AttributeSpec spec = new AttributeSpec();
    String name = attrName;
    int hash = name.indexOf('#');
    if (hash != -1)
    {
      String index = name.substring(hash + 1);
      name = name.substring(0, hash);
      spec.multiValued = true;
      if (index.length() == 0)
      {
        spec.isMeta = true;
        spec.maxValues = -1;
      }
      else
      {
        spec.maxValues = toInt(index, 0);
        if (spec.maxValues <= 0)
        {
          return null;
        }
      }
    }
    int colon = name.indexOf(':');
    int at = name.indexOf('@');
    if (colon != -1 && (at == -1 || colon < at))
    {
      spec.namespace = name.substring(0, colon);
      spec.name = name.substring(colon + 1);
    }
    else
    {
      spec.name = name;
    }
    if (spec.name.length() == 0 || !name.matches("[\\w.@:*?-]+"))
    {
      return null;
    }
    spec.isMeta |= name.indexOf('*') != -1 || name.indexOf('?') != -1;
    spec.storageKey = caseSensitive ? name : toLower(name);
    return spec;
  }

  /**
   * The path made absolute. The context (null for none) gives no other base here.
   */
  public static String resolvePath(ParseContext context, String path)
  {
    return new File(path).getAbsolutePath();
  }

  /**
   * The script's name: its file name without the extension.
   */
  public static String scriptNameOf(String path)
  {
    return fileNameWithoutExtension(new File(path).getName());
  }

  /**
   * The text of the script file. A document name picks an entry of a packed script file, which
   * this build does not read: the path must be a plain file then.
   */
  public static String readFile(ResourceContext context, String path, String documentName) throws EvaluationException
  {
    try
    {
      return readFile(path);
    }
    catch (IOException e)
    {
      throw new EvaluationException("rsb:parse", "The file '" + path + "' could not be read: " + getMessage(e), e);
    }
  }
}
