/*
 * Parses script markup into a node tree and can execute it or render it as source code.
 * parseSource runs a new ScriptParser with this object as its listener. Text, doctypes and
 * processing instructions become print nodes under the parser's current node, and errors raised
 * inside callbacks are collected in errorLog. After parsing, the root node's handler becomes
 * rootScript, which execute runs with the script name pushed on the context's stack. renderTo
 * writes that tree as a script class or as one of two page formats. A parse call must come first,
 * since the writers dereference rootScript.
 */
package CalvoRio;

import java.io.File;
import java.util.Vector;

public class ScriptProcessor implements ScriptSource, ScriptListener
{

  /**
   * Set by findRoot to the parser's top node; its handler becomes rootScript.
   */
  public ScriptNode rootNode = null;

  public RootScript rootScript = null;

  private String scriptPath;

  private String scriptName = null;

  /**
   * When true, parseSource surrounds the text with an opening and closing root script element, so
   * text without its own root still parses as one document.
   */
  public boolean wrapRoot = true;

  private ScriptParser parser;

  /**
   * Collects whitespace until text or an element boundary decides whether it is printed.
   */
  private StringBuffer textBuffer = new StringBuffer();

  /**
   * Set after text, a doctype or a processing instruction is emitted. The next element start or
   * end then calls flushText before resetting the buffer.
   */
  private boolean textPending = false;

  private String scriptText = "";

  /**
   * The last print node and the parent it was added to. Together they let consecutive text under
   * the same parent extend one node instead of creating siblings.
   */
  private TextNode printNode;

  private ScriptNode printParent;

  private boolean escaped = false;

  private String documentName = null;

  private String prefix = null;

  private String suffix = null;

  /**
   * Cleared by onStartElement for element names matched by PrintRules.DEFAULT and restored at the
   * next end element. While it is false, onText emits nothing and pending text is not flushed.
   */
  private boolean printEnabled = true;

  /**
   * Callbacks cannot throw, so their EvaluationException details accumulate here. parseSource
   * resets the log to "" and fails if it is non-empty after parsing.
   */
  private String errorLog;

  @Override
  public RootScript getRootScript()
  {
    return this.rootScript;
  }

  @Override
  public void execute(ParseContext parseContext) throws EvaluationException
  {
    // The pop sits in finally, so the script stack stays balanced even when execution throws.
    try
    {
      if (this.scriptName != null)
      {
        parseContext.scriptStack.push(this.scriptName);
      }
      if (this.rootScript != null)
      {
        this.rootScript.execute(parseContext);
      }
    }
    finally
    {
      if (this.scriptName != null)
      {
        parseContext.scriptStack.pop();
      }
    }
  }

  public ScriptProcessor(String scriptPath, String scriptName)
  {
    this.scriptPath = scriptPath;
    this.scriptName = scriptName;
    this.printParent = null;
    this.printNode = null;
  }

  public ScriptProcessor(String path)
  {
    // A null path leaves scriptPath and scriptName null, so parse later rejects the processor.
    if (path != null)
    {
      this.scriptPath = AttributeUtil.resolvePath((ParseContext)null, path);
      this.scriptName = AttributeUtil.scriptNameOf(this.scriptPath);
    }
    this.printParent = null;
    this.printNode = null;
  }

  public void renderTo(OutputWriter out, String sourceType) throws EvaluationException
  {
    // Output form is chosen by the writer's runtime type. Any other writer only receives
    // writeUnsupported.
    if ((out instanceof ScriptOutputWriter))
    {
      writeScript((ScriptOutputWriter)out, sourceType);
    }
    else if ((out instanceof AspOutputWriter))
    {
      writeAspPage((AspOutputWriter)out, sourceType);
    }
    else if ((out instanceof JspOutputWriter))
    {
      writeJspPage((JspOutputWriter)out, sourceType);
    }
    else
    {
      out.writeUnsupported("rsb:script");
    }
  }

  private void writeScript(ScriptOutputWriter out, String sourceType) throws EvaluationException
  {
    // Emits the header, the package, the imports and the class declaration, then the root script's
    // info, body, fields and methods, and finally the entry methods. The indent opened after the
    // class brace is closed by the final outdent.
    out.write("/*#");
    out.write("using RSSBus.core").endStatement();
    out.write("using System.Reflection").endStatement();
    out.write("#*/").newLine();

    out.writeFormat("package {0}", new String[] { OutputWriter.packageName(sourceType, true) }).endStatement().newLine();

    out.write("import core.*").endStatement();
    out.write("import rssbus.*").endStatement();
    out.write("import rssbus.oputils.common.*").endStatement();
    out.write("import java.io.*").endStatement();

    out.newLine();

    String className = OutputWriter.className(sourceType);

    out.write("/*#[Obfuscation(Feature = \"rename /type:" + OutputWriter.packageName(sourceType, false) + "." + className + "\", Exclude = true)]#*/").newLine();

    out.writeFormat("public class {0} extends RSBRootKeyWord implements RSBLocalExecutable ", new String[] { className }).write("{").newLine().newLine().indent();

    this.rootScript.writeInfo(out, className);

    this.rootScript.writeBody(out, false);

    this.rootScript.writeFields(out, false);

    this.rootScript.writeMethods(out, false);

    out.write("public RSBRootKeyWord getRootKeyWord() { return this; } ").newLine().newLine();

    out.write("public void execRSB(RSBIntContext ");

    out.writeContextName().write(") throws RSBException { Exec(this, ");
    out.writeContextName().write("); }").newLine();

    out.outdent().write("}").newLine();
  }

  private void writeAspPage(AspOutputWriter out, String sourceType) throws EvaluationException
  {
    // Only the last path element of sourceType is used, and an empty name writes nothing. Each
    // section is on unless isSectionEnabled says otherwise. The header opens a try block and an
    // indent that only the footer closes, so those two sections are meant to be enabled together.
    String name = new File(sourceType).getName();
    if (!AttributeUtil.isEmpty(name))
    {
      if (out.isSectionEnabled("header", true))
      {
        out.write("<%@ Page Language=\"C#\" %>").newLine();

        out.write("<%@ import Namespace=\"CData\" %>").newLine();
        out.newLine();

        out.write("<%").newLine().indent();

        out.write("RSBContext ").write(out.contextName()).write(" = null").endStatement();

        out.write("try {").newLine().indent();

        out.write(out.contextName()).write(" = new RSBContext(\"" + out.getOption("rtk", "") + "\")").endStatement();
      }

      if (out.isSectionEnabled("info", true))
      {
        this.rootScript.writeInfo(out, name);
      }

      if (out.isSectionEnabled("body", true))
      {
        this.rootScript.writeBody(out, false);
      }

      if (out.isSectionEnabled("footer", true))
      {
        out.outdent().write("} catch (Exception ex) {").newLine().indent();

        out.write("if (").write(out.contextName()).write(" != null) ").write(out.contextName()).write(".Notify(ex)").endStatement();

        out.write("else throw").endStatement();

        out.outdent().write("}").newLine();

        out.outdent().write("%>").newLine();
      }
    }
  }

  private void writeJspPage(JspOutputWriter out, String sourceType) throws EvaluationException
  {
    // Same section scheme as writeAspPage, with the footer catching Throwable and rethrowing when
    // no context was created.
    String name = new File(sourceType).getName();
    if (!AttributeUtil.isEmpty(name))
    {
      if (out.isSectionEnabled("header", true))
      {
        out.write("<%@ page contentType=\"text/html;charset=UTF-8\" language=\"java\" %>");

        out.write("<%@ page import=\"cdata.*\" %>");

        out.write("<%").newLine().indent();

        out.write("RSBContext ").write(out.contextName()).write(" = null").endStatement();

        out.write("try {").newLine().indent();

        out.write(out.contextName()).write(" = new RSBContext(application, request, response, \"" + out.getOption("rtk", "") + "\")").endStatement();
      }

      if (out.isSectionEnabled("info", true))
      {
        this.rootScript.writeInfo(out, name);
      }

      if (out.isSectionEnabled("body", true))
      {
        this.rootScript.writeBody(out, false);
      }

      if (out.isSectionEnabled("footer", true))
      {
        out.outdent().write("} catch (Throwable ex) {").newLine().indent();

        out.write("if (").write(out.contextName()).write(" != null) ").write(out.contextName()).write(".notify(ex)").endStatement();

        out.write("else throw ex").endStatement();

        out.outdent().write("}").newLine();

        out.outdent().write("%>");
      }
    }
  }

  private void parseFile(String path) throws EvaluationException
  {
    String fileText;
    // Without a document name, the parser options' default document name is passed to readFile.
    if (AttributeUtil.isEmpty(this.documentName))
    { fileText = AttributeUtil.readFile(null, path, ParserOptions.DEFAULT_DOCUMENT_NAME);
    }
    else
    {
      fileText = AttributeUtil.readFile((ResourceContext)null, path, this.documentName);
    }

    parseSource(this.scriptName, path, fileText, null, null);
  }

  private void flushText()
  {
    // Emits the buffer up to its last newline, also dropping a carriage return just before it. For
    // example, "ab\r\n  " has its newline at index 3 and '\r' at index 2, so "ab" is emitted and
    // the trailing indentation is discarded. A buffer with no newline is emitted whole.
    int index = this.textBuffer.lastIndexOf("\n");
    String txt;
    if (index != -1)
    {
      if ((index > 0) && (this.textBuffer.charAt(index - 1) == '\r'))
      {
        --index;
      }
      txt = this.textBuffer.substring(0, index);
    }
    else
    {
      txt = this.textBuffer.toString();
    }
    emitText(txt);
  }

  private void emitText(String txt)
  {
    try {
      // Text arriving while the parser has no current node is dropped.
      ScriptNode activeParent = this.parser.currentNode;
      if (activeParent == null)
      {
        return;
      }

      // consecutive text under the same parent extends the previous print node
      if ((this.printParent == activeParent) && (this.printNode != null)) {
        this.printNode.append(txt);
      }
      else
      {
        ScriptNode currChild = new ScriptNode(activeParent, "http://scripting.example/ns?ScriptOps/v2/", "rsb:print", "rsb", "print", new Vector(), new Vector(), -1, -1, this.parser, this.parser.lineNumber);

        currChild.text.append(txt);

        NodeUtil.complete(currChild);

        activeParent.addChild(currChild);

        this.printParent = activeParent;
        this.printNode = ((TextNode)currChild.handler);
      }
    }
    catch (EvaluationException e)
    {
      this.errorLog += "Code: " + e.getCode() + "\n" + "Message: " + StatusException.describe(e) + "\n";
    }
  }

  @Override
  public void onText(String text)
  {
    // The buffer may still hold whitespace from onWhitespace, so that whitespace is emitted
    // together with the text and then cleared. Null or empty text leaves the buffer untouched.
    if ((this.printEnabled) && (text != null) && (text.length() != 0))
    {
      this.textBuffer.append(text);
      emitText(this.textBuffer.toString());
      this.textPending = true;
      this.textBuffer.setLength(0);
    }
  }

  @Override
  public void onIgnorable(String text)
  {
  }

  @Override
  public void onEndElement(String namespaceURI, String localName, String namespacePrefix, boolean hasPrefix)
  {
    // Pending text is flushed before the node is completed, so it lands inside the element being
    // closed.
    if ((this.textPending) && (this.printEnabled))
    {
      flushText();
    }

    this.printEnabled = true;
    this.textBuffer.setLength(0);
    this.textPending = false;

    ScriptNode popped = this.parser.currentNode;
    try {
      NodeUtil.complete(popped);
      // Clearing printNode makes text after this element start a new print node, even under the
      // same parent.
      if (this.printNode != null)
        this.printNode = null;
    }
    catch (EvaluationException ex)
    {
      this.errorLog += ex.getCode() + " -- " + ex.getDetails() + " -- " + StatusException.describe(ex) + "\n";
    }
  }

  @Override
  public void onNamespaceEnd(String namespaceURI)
  {
  }

  @Override
  public void onMessage(int code, String message)
  {
  }

  @Override
  public void onDeclaration(String name, String[] values)
  {
  }

  @Override
  public void onWhitespace(String text)
  {
    // Whitespace is only buffered; it reaches output when text follows or at a flush.
    this.textBuffer.append(text);
  }

  @Override
  public void onDoctype(String doctype)
  {
    if ((doctype == null) || (doctype.length() == 0)) return;
    ScriptNode activeParent = this.parser.currentNode;
    if (activeParent == null) {
      return;
    }
    try
    {
      // The doctype is printed verbatim as a print node. printNode is reset afterwards so that
      // later text does not append to this node.
      ScriptNode dtdCommentNode = new ScriptNode(activeParent, "http://scripting.example/ns?ScriptOps/v2/", "rsb:print", "rsb", "print", new Vector(), new Vector(), -1, -1, this.parser, this.parser.lineNumber);

      dtdCommentNode.text.append("<!" + doctype + ">");

      NodeUtil.complete(dtdCommentNode);

      activeParent.addChild(dtdCommentNode);
      this.printNode = null;
    }
    catch (EvaluationException e)
    {
      this.errorLog += "Code: " + e.getCode() + "\n" + "Message: " + StatusException.describe(e) + "\n";
    }

    this.textPending = true; }

  @Override
  public void onProcessingInstruction(String text) {
    if ((text == null) || (text.length() == 0)) return;
    ScriptNode activeParent = this.parser.currentNode;
    if (activeParent == null) {
      return;
    }
    try
    {
      // Handled like a doctype: the instruction is wrapped back in its delimiters and printed
      // verbatim.
      ScriptNode instructionNode = new ScriptNode(activeParent, "http://scripting.example/ns?ScriptOps/v2/", "rsb:print", "rsb", "print", new Vector(), new Vector(), -1, -1, this.parser, this.parser.lineNumber);

      instructionNode.text.append("<?" + text + "?>");

      NodeUtil.complete(instructionNode);

      activeParent.addChild(instructionNode);
      this.printNode = null;
    }
    catch (EvaluationException e)
    {
      this.errorLog += "Code: " + e.getCode() + "\n" + "Message: " + StatusException.describe(e) + "\n";
    }

    this.textPending = true;
  }

  @Override
  public void onStartPrefix(String prefix, String namespaceURI)
  {
  }

  @Override
  public void onStartElement(String namespaceURI, String localName, String namespacePrefix, boolean hasPrefix)
  {
    // Flushing happens before print is disabled, so text preceding a non-printing element is still
    // emitted.
    if ((this.textPending) && (this.printEnabled))
    {
      flushText();
    }

    if (PrintRules.DEFAULT.matches(localName))
    {
      this.printEnabled = false;
    }

    this.textBuffer.setLength(0);
    this.textPending = false;
  }

  @Override
  public void onAttribute(String attrLocalName, String attrValue)
  {
  }

  public ScriptNode getRootNode() throws StatusException
  {
    // Moves the parser's current node to the root as a side effect.
    this.parser.select("/");
    return this.parser.currentNode;
  }

  public boolean fileExists()
  {
    if ((this.scriptPath == null) || (this.scriptPath.equals("")))
    {
      return false;
    }

    ItemStore itemStore = new FileItemStore(null);

    // Any failure while checking the store counts as "does not exist".
    try
    {
      return itemStore.itemExists(this.scriptPath, "");
    }
    catch (Exception e) {
    }
    return false;
  }

  public void parse()
    throws EvaluationException
  {
    // Requires a non-empty path to an existing file before reading and parsing it.
    if ((this.scriptPath == null) || (this.scriptPath.equals("")))
    {
      throw new EvaluationException("rsb:parse", "The script filename should be specified.");
    }

    if (!fileExists())
    {
      throw new EvaluationException("rsb:parse", "The file '" + this.scriptPath + "' does not exist.");
    }

    parseFile(this.scriptPath);
  }

  public void parseSource(String mountName, String actualSourceType, String scriptText, String prefix, String suffix) throws EvaluationException
  {
    try
    {
      this.scriptName = mountName;

      // A new parser per call, with this object as both its callbacks, so the state of an earlier
      // parse is not reused.
      this.parser = new ScriptParser(this, this);
      this.parser.setEscaped(this.escaped);
      this.parser.setValidating(true);

      if (actualSourceType == null)
      {
        actualSourceType = "";
      }

      this.parser.sourceType = actualSourceType;
      this.parser.mountName = mountName;
      ParserRegistry.register(this.parser);
      this.errorLog = "";
      this.scriptText = scriptText;
      if (this.wrapRoot)
      {
        this.parser.parse("<rsb:script xmlns:rsb=\"http://scripting.example/ns?ScriptOps/v2/\" xmlns:RSB=\"http://scripting.example/ns?ScriptOps/v2/\">");
      }

      if (prefix != null) {
        this.parser.parse(prefix);
      }

      // remember where the script text itself starts
      this.parser.lineOffset = (this.parser.lineNumber - 1);
      // The wrapper and prefix have already been parsed at this point, so these offsets cover only
      // the lines and columns they consumed.
      this.parser.columnOffset = this.parser.columnNumber;

      this.printEnabled = true;
      this.parser.parse(scriptText);

      if (suffix != null)
      {
        this.parser.parse(suffix);
      }

      if (this.wrapRoot)
      {
        this.parser.parse("</rsb:script>");
      }

      if (!this.errorLog.equals(""))
      {
        throw new EvaluationException("rsb:parse", "\n" + this.errorLog);
      }
      findRoot();

      // A handler that is not a RootScript fails the cast in findRoot and lands in the catch
      // below.
      if (this.rootScript == null)
      {
        throw new EvaluationException("rsb:parse", "The RSBScript being parsed is not a well structured XML document.");
      }
    }
    catch (Exception e)
    {
      // Every failure, including the two thrown above, is rethrown as a new EvaluationException
      // carrying the error log and the cause's description.
      throw new EvaluationException("rsb:parse", "\n" + this.errorLog + "\n " + StatusException.describe(e));
    }
  }

  private void findRoot()
    throws StatusException
  {
    this.parser.select("/");

    this.rootNode = this.parser.currentNode;

    this.rootScript = ((RootScript)this.rootNode.handler);
  }

  public String getPrefix()
  {
    return this.prefix; }

  public String getSuffix() {
    return this.suffix; }

  public void setEscaped(boolean escaped) {
    this.escaped = escaped;
  }

  public String getDocumentName()
  {
    return this.documentName;
  }

  public void setDocumentName(String value) {
    this.documentName = value;
  }
}
