/*
 * Builds the text of a stored procedure definition with an empty body from a user, a procedure
 * name and parameter metadata. Both build methods reuse one StringBuilder, so buildDefinition
 * takes the parameter list as a string before it clears the buffer for the outer text.
 */
package CalvoRio;

import cdata.sql.SpParameterInfo;
import java.sql.DatabaseMetaData;

final class ProcedureDefinitionBuilder
{
  private String user;
  private String procedureName;
  private SpParameterInfo[] parameters;
  private StringBuilder buffer;

  public ProcedureDefinitionBuilder()
  {
    // The definer defaults to "admin" until setUser is called.
    user = "admin";

    buffer = new StringBuilder();
  }

  public void setUser(String user) {
    this.user = user;
  }

  public void setProcedureName(String name) {
    procedureName = name;
  }

  public void setParameters(SpParameterInfo[] params) {
    parameters = params;
  }

  public String buildParameterList() {
    // Clears the buffer shared with buildDefinition, so earlier output is lost.
    buffer.setLength(0);
    String p;
    if (parameters != null)
    {
      for (SpParameterInfo parameter : parameters)
      {
        if (buffer.length() > 0)
          buffer.append(", ");
        // Parameter type 1 maps to IN, 2 to INOUT and 4 to OUT. Any other value is also written as
        // IN.
        if (parameter.getParamType() == DatabaseMetaData.procedureColumnIn)
        {
          buffer.append("IN ");
        }
        else if (parameter.getParamType() == DatabaseMetaData.procedureColumnInOut)
        {
          buffer.append("INOUT ");
        }
        else if (parameter.getParamType() == DatabaseMetaData.procedureColumnOut)
        {
          buffer.append("OUT ");
        }
        else
          buffer.append("IN ");
        buffer.append(parameter.getParameterName()).append(" ");
        p = SqlTypeFormatter.formatType(parameter.getDataType(), parameter.getColumnSize(), parameter.getPrecision(), parameter.getScale(), Boolean.valueOf(true));

        buffer.append(p);
      }
    }
    return buffer.toString();
  }

  public String buildDefinition()
  {
    String params = buildParameterList();

    buffer.setLength(0);

    // For example, user admin, procedure p and one IN parameter a produce CREATE
    // DEFINER=`admin`@`localhost` PROCEDURE `p`(IN a <type>), then READS SQL DATA, BEGIN and END
    // on separate lines.
    buffer.append("CREATE DEFINER=`").append(user).append("`@`localhost` PROCEDURE `").append(procedureName).append("`(").append(params).append(")").append(StringUtils.NEWLINE).append("\tREADS SQL DATA").append(StringUtils.NEWLINE).append("BEGIN").append(StringUtils.NEWLINE).append("END");

    return buffer.toString();
  }
}
