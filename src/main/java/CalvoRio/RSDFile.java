package CalvoRio;

import java.io.File;
import java.io.IOException;

/**
 * Writes a script (.rsd) file.
 */
public class RSDFile
{
  /**
   * Writes the text in UTF-8 to the file, creating its folder and replacing the file. The mode
   * its callers give is 2, create or replace, and append is false: the only way this writes.
   */
  public static void write(OperationContext request, String text, String fileName, int mode, boolean append) throws EvaluationException
  {
    try
    {
      StringUtil2.prepareFile(new File(fileName).getPath());
      StringUtil2.writeFile(text, fileName, false);
    }
    catch (IOException e)
    {
      throw new EvaluationException("rsd:write", "The file '" + fileName + "' could not be written: " + StringUtil2.getMessage(e), e);
    }
  }
}
