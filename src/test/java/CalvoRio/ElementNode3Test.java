/*
 * Checks ElementNode3, the node for a finally element. Its constructor allows the element only
 * under a scope, block, group or container parent, and reports a misplaced or parentless element
 * with a ParseException. During accept it hands the visitor begin, visit, onError and end in that
 * order, even when a child fails, and then rethrows the child's error.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class ElementNode3Test {

  @Test
  void finallyStandsOnlyUnderAScopeBlockGroupOrContainer() throws Exception {
    Element scope = new Element("api:scope", null);
    // The rsb: prefix is dropped from the reported name, and the api:scope parent is accepted.
    assertEquals("finally", new ElementNode3(new Element("rsb:finally", scope)).getName());

    ParseException e = assertThrows(ParseException.class,
        () -> new ElementNode3(new Element("rsb:finally", new Element("rsb:set", scope))));
    assertEquals("finally is not allowed as a child of set.", e.getMessage());
    // The error code is the name of the element that was placed wrongly.
    assertEquals("finally", e.getCode());
    // An element with no parent has nothing to stand under and is rejected.
    assertThrows(ParseException.class, () -> new ElementNode3(new Element("finally", null)));
  }

  @Test
  void aFailingChildIsReportedWithTheFinallyNodeAndEndStillRuns() throws Exception {
    Element element = new Element("finally", new Element("block", null));
    ElementNode3 node = new ElementNode3(element);
    // The element gets its node set by hand so that visits of it resolve to this ElementNode3.
    element.node = node;
    // The set child's node throws whenever it is visited, to check the error path.
    new Element("set", element).node = new Node() {
      public String getName() { return "set"; }
      public void writeTo(Writer2 writer) { }
      public void accept(Visitor v) throws EvaluationException { throw new EvaluationException("set", "failed"); }
    };
    List<String> calls = new ArrayList<>();
    Visitor visitor = new Visitor() {
      public void beginElement(Object context) { calls.add("begin"); }
      public void visit(Node n) { calls.add("visit " + (n == node)); }
      public void onError(Node n, EvaluationException error) { calls.add("error " + (n == node) + " " + error.getMessage()); }
      public void endElement(Node n) { calls.add("end " + (n == node)); }
    };
    assertThrows(EvaluationException.class, () -> node.accept(visitor));
    // The error reaches the visitor against the finally node with the child's message. endElement
    // still runs before the exception leaves accept.
    assertEquals(List.of("begin", "visit true", "error true failed", "end true"), calls);
  }
}
