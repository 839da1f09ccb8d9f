/*
 * Checks three schema records by their text output. A string facet writes an XML Schema simpleType
 * with length restrictions. An XML attribute is checked for name matching, quoting and cloning. A
 * repeating sequence element prints itself both as a brace summary and as a loop schema element.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class XmlSchemaRecordsTest {

  @Test
  void stringFacetWritesBothLengths() {
    StringBuilder sb = new StringBuilder();
    new StringFacet(2, 5).writeSchema(sb, "");
    // Lines end in CRLF and nest by two spaces, and the type name carries both bounds, as in
    // String_2_5_Type.
    assertEquals("<xs:simpleType name=\"String_2_5_Type\">\r\n"
        + "  <xs:restriction base=\"xs:string\">\r\n"
        + "    <xs:minLength value=\"2\"/>\r\n    <xs:maxLength value=\"5\"/>\r\n"
        + "  </xs:restriction>\r\n</xs:simpleType>\r\n", sb.toString());
    // With a max of 2, below the min of 3, no maxLength is written.
    StringFacet noMax = new StringFacet(3, 2);
    sb.setLength(0);
    noMax.writeSchema(sb, "");
    assertTrue(sb.toString().contains("<xs:minLength value=\"3\"/>") && !sb.toString().contains("maxLength"), sb.toString());
    // Facets with the same min but a different max are not equal.
    assertFalse(noMax.equalsFacet(new StringFacet(3, 4)));
  }

  @Test
  void attributeMatchesQualifiedNameAndQuotes() throws Exception {
    XmlAttribute a = new XmlAttribute("id", "5", "x", "a\"b");
    assertTrue(a.matchesQualifiedName("x:id"));
    assertFalse(a.matchesQualifiedName("y:id"));
    // The value is wrapped in single quotes, so the double quote inside it stays as it is.
    assertEquals("x:id='a\"b'", a.toString());
    // An empty prefix drops both the prefix and the colon.
    assertEquals("id='\"b'", new XmlAttribute("id", "", "", "\"b").toString());
    assertEquals(a, a.clone());
  }

  @Test
  void repeatingSequenceWritesItsLoop() {
    RepeatingSequenceElement loop = new RepeatingSequenceElement();
    // A new loop starts with an empty name.
    assertEquals("", loop.getName());
    SchemaParticle segment = new SchemaParticle();
    segment.setName("N1");
    loop.addChild(segment);
    loop.setLabel("N1<loop>");
    // The summary shows the child name in braces with the range [1,*], the same range the loop
    // gets as minOccurs and maxOccurs in its schema form.
    assertEquals("{ N1[1,*] }", loop.toString());
    // The label is XML-escaped in the name attribute, with < and > becoming &lt; and &gt;.
    assertEquals("<loop name=\"N1&lt;loop&gt;\" minOccurs=\"1\" maxOccurs=\"*\">"
        + "<element name=\"N1\" minOccurs=\"1\" maxOccurs=\"1\"></element></loop>",
        loop.toSchema().toString());
  }
}
