/*
 * Checks that EdiMessageBuilder turns a line-based template into an interchange tree. The STANDARD
 * line gives the id, ROOT names the envelope segment, LOOP adds a group with its own occurrence
 * limits, and SEGMENT, FIELD, COMPOSITE and COMPONENT lines fill in the segments. The tests cover
 * a loop under the envelope, a loop whose segment is missing, and a template with only the
 * envelope.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class EdiMessageBuilderTest {
  /**
   * The first line starts with '#', a comment in the template that the builder is expected to
   * skip.
   */
  private static final String TEMPLATE = String.join("\n",
      "# one loop under the envelope",
      "STANDARD X12 5 1",
      "ROOT ST 1 1",
      "LOOP N1 0 200 ST",
      "SEGMENT ST",
      "FIELD BOTSID M AN 1 3",
      "FIELD ST01 M ID 3 3",
      "SEGMENT N1",
      "FIELD N1#01 M ID 2 3",
      "COMPOSITE C040 O",
      "COMPONENT C04001 M N2 1 6");

  @Test
  void aLoopTakesTheGroupsLimitsAndItsSegmentIsOnce() {
    EdiInterchange interchange = new EdiMessageBuilder().buildInterchange(TEMPLATE);
    // The three STANDARD values are joined with underscores to make the id.
    assertEquals("X12_5_1", interchange.getId());
    EdiSegment envelope = (EdiSegment) interchange.getChildren().get(0);
    // Two FIELD lines follow SEGMENT ST, yet the built envelope reports one field, ST01.
    assertEquals(1, envelope.getFields().size());
    EdiLoop loop = (EdiLoop) interchange.getChildren().get(1);
    // The loop is named after its first segment with a counter, and its 0 and 200 come from the
    // LOOP line.
    assertEquals("N1Loop1", loop.getId());
    assertEquals(0, loop.getMinOccurs());
    assertEquals(200, loop.getMaxOccurs());
    EdiSegment segment = (EdiSegment) loop.getChildren().get(0);
    // The segment inside the loop occurs exactly once per loop pass; the loop holds the limits.
    assertEquals(1, segment.getMinOccurs());
    assertEquals(1, segment.getMaxOccurs());
    EdiSimpleField simple = (EdiSimpleField) segment.getFields().get(0);
    // The '#' in the field name becomes '_'.
    assertEquals("N1_01", simple.getName());
    // M becomes 1 and O (on the composite) becomes 0.
    assertEquals(1, simple.getMandatory());
    EdiCompositeField composite = (EdiCompositeField) segment.getFields().get(1);
    assertEquals(0, composite.getMandatory());
    EdiSimpleField component = (EdiSimpleField) composite.getComponents().get(0);
    assertEquals("C04001", component.getName());
    // The N2 type is reported as the data type numeric.
    assertEquals("numeric", component.getDataType());
  }

  @Test
  void aGroupWithoutItsSegmentIsAnError() {
    // Renaming the segment leaves the N1 loop with no segment of that name, which the build
    // reports.
    String template = TEMPLATE.replace("SEGMENT N1", "SEGMENT N2");
    ConfigException e = assertThrows(ConfigException.class, () -> new EdiMessageBuilder().buildInterchange(template));
    assertEquals("Could not find segment N1", e.getMessage());
  }

  @Test
  void aOneSegmentMessageIsItsEnvelopeAlone() {
    EdiInterchange interchange = new EdiMessageBuilder()
        .buildInterchange("STANDARD X12 4 010\nROOT ST 1 1\nSEGMENT ST\nFIELD ST01 M ID 3 3");
    // With no LOOP line, the envelope segment is the only child.
    assertEquals(1, interchange.getChildren().size());
    assertEquals("ST01", ((EdiSimpleField) ((EdiSegment) interchange.getChildren().get(0)).getFields().get(0)).getName());
  }
}
