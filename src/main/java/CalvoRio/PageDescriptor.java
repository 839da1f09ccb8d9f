package CalvoRio;

import java.util.Vector;

/**
 * A loaded script page: the parsed .rsd or .rsb file and its path.
 */
public class PageDescriptor {
   private final String path;
   private final ScriptProcessor script;

   public PageDescriptor(String path, ScriptProcessor script) {
      this.path = path;
      this.script = script;
   }

   public String getPath() {
      return this.path;
   }

   public ScriptProcessor getScript() {
      return this.script;
   }

   /**
    * The declarations of the script's info block with this name (attr, input or output).
    */
   public Vector<ScriptNode> getDeclarations(String localName) throws EvaluationException {
      ScriptNode info = RootScript.findInfo(this.script.getRootNode());
      return info == null ? new Vector<ScriptNode>() : ((InfoKeyword) info.handler).getDeclarations(localName);
   }

   /**
    * The methods the script has a section for, comma-separated.
    */
   public String getMethods() throws EvaluationException {
      StringBuilder methods = new StringBuilder();
      collectMethods(this.script.getRootNode(), methods);
      return methods.toString();
   }

   private static void collectMethods(ScriptNode node, StringBuilder methods) {
      if (node.handler instanceof RootScript && node.getAttribute("method") != null) {
         methods.append(methods.length() > 0 ? "," : "").append(node.getAttribute("method"));
      }
      for (Object child : node.children) {
         collectMethods((ScriptNode) child, methods);
      }
   }
}
