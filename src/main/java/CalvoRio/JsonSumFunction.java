/*
 * Sums numbers picked out of a JSON value by a path argument. extractValues parses or reuses a
 * JsonDocument and turns the path into a slash-separated document path, plus an optional bracketed
 * index or range. It then walks the document cursor to collect node texts, using null for missing
 * or excluded nodes, and evaluate adds the non-null texts as doubles. Any failure during
 * extraction surfaces as a function error carrying the underlying message.
 */
package CalvoRio;

import cdata.sql.FunctionEvaluationContext;

import java.sql.Types;
import java.util.Iterator;
import java.util.Vector;

public class JsonSumFunction extends FunctionBase
{
	public static final String NAME = "JSON_SUM";

	public JsonSumFunction()
	{
		super(NAME, Types.DOUBLE, 2, 2);
	}

	@Override
	public Object evaluate(FunctionEvaluationContext context, Object[] args) throws Exception
	{
	    // When checkArguments rejects the arguments, the function yields null rather than
	    // throwing.
	    if (!checkArguments(args, true))
	        return null;
		Vector values = extractValues(args);
		double sum = 0;
		// result stays null until a non-null value is added, so an empty list or one holding only
		// nulls returns SQL null instead of 0.
		Double result = null;
		for (Iterator iter = values.iterator(); iter.hasNext();)
		{
			String s = (String)iter.next();
			if (s != null)
			{
				try
				{
					sum += StringUtils.parseDouble(s, 0);
				}
				catch (Exception _ex)
				{
					// A single non-numeric text aborts the whole sum with an error naming that
					// text.
					throw FunctionErrors.create("Function", FunctionErrors.format("The value {0} is not a numeric.", new Object[]{
						s
					}), new Object[0]);
				}
				result = sum;
			}
		}

		return result;
	}

	public static Vector extractValues(Object args[]) throws Exception
	{
		// Without a JSON argument there is nothing to sum, and evaluate turns the empty list into
		// null.
		if (args.length == 0 || args[0] == null)
		{
			return new Vector();
		}
		try
		{
			JsonDocument jsonDoc;
			if ((args[0] instanceof JsonDocument))
			{
				// A passed-in document is used as is, so the setPath calls below move its cursor.
				jsonDoc = (JsonDocument) args[0];
			}
			else
			{
				jsonDoc = new JsonDocument(null);
				jsonDoc.setBuildDom(true);
				jsonDoc.config("CacheContent=False");
				jsonDoc.config("FireEventsOnBrackets=True");
				jsonDoc.config("StringProcessingOptions=1");
				jsonDoc.parse(args[0].toString());
			}
			String path = "";
			if (args.length >= 2)
			{
				path = converter.getValueAsString(args[1], "");
			}
			// A path not starting with "/" gets arrayIndexBase 1, which makes currentIndex below
			// equal the zero-based child position; a path starting with "/" makes it one-based.
			int arrayIndexBase = 0;
			if (!path.startsWith("/"))
			{
				arrayIndexBase = 1;
			}
			if (path.startsWith("$"))
			{
				path = path.substring(1);
			}
			StringBuffer pathBeforeArray = new StringBuffer();
			StringBuffer pathAfterArray = new StringBuffer();
			String range = "";
			pathBeforeArray.append("/json/");
			// Only the first "[" and the first "]" are looked at; e.g. "items[2..3].price" splits
			// into pathBeforeArray "/json/items/", range "2..3" and pathAfterArray "/price".
			int openBracketIdx = path.indexOf("[");
			int closeBracketIdx = path.indexOf("]");
			boolean isArray = openBracketIdx != -1 && closeBracketIdx != -1;
			if (isArray)
			{
				String elementFixedPart = path.substring(0, openBracketIdx).replace('.', '/');
				pathBeforeArray.append(elementFixedPart);
				if (!elementFixedPart.endsWith("/") && elementFixedPart.length() > 0)
				{
					pathBeforeArray.append("/");
				}
				String elementVariablePart = path.substring(closeBracketIdx + 1).replace('.', '/');
				if (!elementVariablePart.startsWith("/") && elementVariablePart.length() > 0)
				{
					pathAfterArray.append("/");
				}
				pathAfterArray.append(elementVariablePart);
				range = path.substring(openBracketIdx + 1, closeBracketIdx);
			}
			else
			{
				String elementPath = path.replace('.', '/');
				if (elementPath.startsWith("/"))
				{
					pathBeforeArray.append(elementPath.substring(1));
				}
				else
				{
					pathBeforeArray.append(elementPath);
				}
			}
			int lowerRange = -1;
			int upperRange = -1;
			boolean isRangeQuery = false;
			boolean isDotQuery = false;
			try
			{
				if (range.length() > 0)
				{
					// "a..b" is a range, "x" or empty brackets select every child, and anything
					// else is a single index; an upperRange of -1 is treated as unbounded by the
					// selection test below.
					int twoPointPos = range.indexOf("..");
					if (twoPointPos > -1)
					{
						isRangeQuery = true;
						lowerRange = StringUtils.parseInt(range.substring(0, twoPointPos), -1);
						upperRange = StringUtils.parseInt(range.substring(twoPointPos + 2), -1);
					}
					else if (range.equalsIgnoreCase("x"))
					{
						isDotQuery = true;
					}
					else
					{
						lowerRange = StringUtils.parseInt(range, -1);
					}
				}
				else
				{
					isDotQuery = true;
				}
			}
			catch (EvaluationException e)
			{
				throw FunctionErrors.create("Function", FunctionErrors.format(
						"Invalid path :{0}, {1}.",
						new Object[]{ path, ExceptionMessages.messageOf(e) }), new Object[0]);
			}
			Vector sValue;
			String _tempPath;
			sValue = new Vector();
			if (isArray)
			{
				if (jsonDoc.hasPath(pathBeforeArray.toString()))
				{
					jsonDoc.setPath(pathBeforeArray.toString());
					if (jsonDoc.getNodeType() == 5)
						return sValue;
					// The child count is read once because setPath inside the loop moves the
					// cursor away; each element path is built absolute, so that move does not
					// disturb later iterations.
					int count = jsonDoc.getChildCount();
					for (int i = 0; i < count; i++)
					{
						String resultElement;
						int currentIndex = arrayIndexBase != 0 ? i : i + 1;
						boolean selected = false;
						if (isRangeQuery)
						{
							if (currentIndex >= lowerRange && (currentIndex <= upperRange || upperRange == -1))
							{
								selected = true;
							}
							else
							{
								selected = false;
							}
						}
						else if (isDotQuery)
						{
							selected = true;
						}
						else if (currentIndex == lowerRange)
						{
							selected = true;
						}
						else
						{
							selected = false;
						}
						if (selected)
						{
							// Continuing the example with a path not starting with "/", child i =
							// 2 gives currentIndex 2 and the lookup "/json/items/[3]/price"; a
							// selected element without that sub-path adds null.
							_tempPath = pathBeforeArray.toString() + "[" + (i + 1) + "]" + pathAfterArray.toString();
							resultElement = null;
							if (jsonDoc.hasPath(_tempPath))
							{
								jsonDoc.setPath(_tempPath);
								if (jsonDoc.getNodeType() != 5)
									resultElement = jsonDoc.getNodeText();
							}
							sValue.add(resultElement);
						}
					}

				}
			}
			else if (jsonDoc.hasPath(pathBeforeArray.toString()))
			{
				jsonDoc.setPath(pathBeforeArray.toString());
				// Node type 1 contributes one entry per child, with children of type 5 added as
				// null; a node of type 5 gives a single null, and any other node gives its own
				// text.
				switch (jsonDoc.getNodeType())
				{
					case 1: // '\001'
						int count = jsonDoc.getChildCount();
						for (int i = 0; i < count; i++)
						{
							String subElement = null;
							if (jsonDoc.getChildType(i) != 5)
							{
								subElement = jsonDoc.getChildText(i);
							}
							sValue.add(subElement);
						}

						break;

					case 5: // '\005'
						sValue.add(null);
						break;

					default:
						sValue.add(jsonDoc.getNodeText());
						break;
				}
			}
			else
			{
				// A path absent from the document yields one null entry, which evaluate then
				// skips.
				sValue.add(null);
			}
			return sValue;
		}
		catch (Exception e)
		{
			throw FunctionErrors.create("Function", ExceptionMessages.messageOf(e), new Object[0]);
		}
	}
}
