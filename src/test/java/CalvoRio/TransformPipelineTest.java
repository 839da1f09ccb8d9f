/*
 * Checks that TransformPipeline applies canonicalization steps in the order added. Plain C14N
 * normalizes quoting and spacing and expands the empty element. Comment-keeping C14N followed by
 * exclusive C14N leaves neither the comment nor the unused namespace. clear empties the steps
 * between runs, and an unknown method is refused at addTransform with code 602.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class TransformPipelineTest {
  @Test
  void stepsCanonicalizeInTurn() {
    TransformPipeline pipeline = new TransformPipeline();
    pipeline.addTransform("C14N", "", false, true, "");
    pipeline.setInputString("<a  b='1'/>");
    assertEquals("<a b=\"1\"></a>", pipeline.getOutput());

    pipeline.clear();
    pipeline.addTransform("c14n_comments", "", false, true, "");
    pipeline.addTransform("EXC_C14N", "", false, true, "");
    pipeline.setInputString("<a xmlns:u='urn:u'><!--c--><b/></a>");
    assertEquals("<a><b></b></a>", pipeline.getOutput());
  }

  @Test
  void anUnknownTransformIsRefused() {
    ConfigException e = assertThrows(ConfigException.class,
        () -> new TransformPipeline().addTransform("XSLT", "", false, true, ""));
    assertEquals(602, e.getCode());
    assertEquals("The transform method 'XSLT' is not supported.", e.getMessage());
  }
}
