/*
 * Checks that several message encoders write bytes whose parse method reads the same values back.
 * A few exact encodings are pinned in hex, and the tests also check when error codes are raised.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class AmqpOutcomeTest {
  private static String hex(byte[] b) {
    // Lower-casing lets the expected hex strings be written in lower case whatever case toHex
    // produces.
    return StringUtil2.toHex(b).toLowerCase();
  }

  private static RejectedModifiedOutcome readBack(RejectedModifiedOutcome outcome) {
    RejectedModifiedOutcome read = new RejectedModifiedOutcome();
    byte[] bytes = outcome.encode();
    // parse returns the number of bytes it consumed, so matching the length means the whole
    // encoding was read with nothing left over.
    assertEquals(bytes.length, read.parse(bytes, 0));
    return read;
  }

  @Test
  void acceptedOutcomeIsADescribedEmptyList() {
    // A fresh outcome with no state set must encode to exactly these bytes.
    assertEquals("00532445", hex(new RejectedModifiedOutcome().encode()));
  }

  @Test
  void rejectedAndModifiedOutcomesRoundTrip() {
    RejectedModifiedOutcome rejected = new RejectedModifiedOutcome();
    // The handler flag must be set before these setters, otherwise they fail with code 606, as
    // settersOutsideTheHandlerAndBadAnnotationsFail shows.
    rejected.setInMessageHandler(true);
    rejected.setState(1);
    rejected.setRejectErrorCondition("amqp:internal-error");
    rejected.setRejectErrorDescription("boom");
    RejectedModifiedOutcome read = readBack(rejected);
    assertEquals(1, read.getOutcomeCode());
    assertEquals("amqp:internal-error", read.getRejectErrorCondition());
    assertEquals("boom", read.getRejectErrorDescription());
    assertFalse(read.isModifiedDeliveryFailed());

    RejectedModifiedOutcome modified = new RejectedModifiedOutcome();
    modified.setInMessageHandler(true);
    modified.setState(3);
    modified.setModifiedDeliveryFailed(true);
    modified.setModifiedMessageAnnotations("{\"x-opt-a\":\"v\",\"x-opt-n\":7}");
    read = readBack(modified);
    assertEquals(3, read.getOutcomeCode());
    assertTrue(read.isModifiedDeliveryFailed());
    assertFalse(read.isModifiedUndeliverableHere());
    assertEquals("{\"x-opt-a\":\"v\",\"x-opt-n\":7}", read.getModifiedMessageAnnotations(false));
    // With state 3 the reject condition reads back as an empty string, not null.
    assertEquals("", read.getRejectErrorCondition());
  }

  @Test
  void settersOutsideTheHandlerAndBadAnnotationsFail() {
    RejectedModifiedOutcome outcome = new RejectedModifiedOutcome();
    ConfigException e = assertThrows(ConfigException.class, () -> outcome.setRejectErrorCondition("x"));
    assertEquals(606, e.getCode());
    outcome.setInMessageHandler(true);
    outcome.setState(3);
    // The setter accepts text that is not valid JSON. The error, code 202, only comes when encode
    // parses it.
    outcome.setModifiedMessageAnnotations("{not json");
    assertEquals(202, assertThrows(ConfigException.class, outcome::encode).getCode());
  }

  @Test
  void dispositionCarriesItsOutcome() {
    ClientOptions disposition = new ClientOptions();
    disposition.setLimit(5);
    disposition.setEnabled(true);
    RejectedModifiedOutcome released = new RejectedModifiedOutcome();
    released.setState(2);
    released.encode();
    disposition.setHeaders(released);
    // role and last unset (null), first 5, settled true, state released, batchable true
    assertEquals("005315c00b06" + "40520540410053264541", hex(disposition.encode()));
    ClientOptions read = new ClientOptions();
    // encode is called a second time here, so it must give the same bytes on every call.
    read.parse(disposition.encode(), 0);
    assertEquals(5, read.getMaxRows());
    assertTrue(read.isFlagSet());
    // Nothing set the option, so it must read back false.
    assertFalse(read.isOptionSet());
    assertEquals(2, read.getHeaders().getOutcomeCode());
  }

  @Test
  void sourceAndOpenRoundTrip() {
    FilterElementBuilder source = new FilterElementBuilder();
    source.addString("queue1");
    source.addLong(2);
    source.addSelector("color = 'red'");
    byte[] bytes = source.encode();
    FilterElementBuilder read = new FilterElementBuilder();
    assertEquals(bytes.length, read.parse(bytes, 0));
    assertEquals(0x28, read.getDescriptorCode());
    // The selector added third is read back as element 7 of the parsed value.
    AmqpValue filter = read.getElement(7);
    assertEquals("selector", filter.getElement(0).getScalar());
    assertEquals(0x0000468C00000004L, filter.getElement(1).getDescriptorCode());
    assertEquals("color = 'red'", filter.getElement(1).getScalar());
    // The session filter replaces the value at element 7. The same reader is then reused, and the
    // second parse must overwrite what the first one left.
    source.addSessionFilter("null");
    read.parse(source.encode(), 0);
    assertEquals(0x40, read.getElement(7).getElement(1).getFormatCode());

    ControlBlock open = new ControlBlock();
    open.setKeyString("container");
    open.setIntValue(100);
    ControlBlock openRead = new ControlBlock();
    openRead.parse(open.encode(), 0);
    // Fields that were never set read back as their defaults: 0xFFFFFFFF, 0 and an empty table.
    // The int value set to 100 is read back through the 16-bit field.
    assertEquals(0xFFFFFFFFL, openRead.getUint32Field());
    assertEquals(100, openRead.getUint16Field());
    assertEquals(0, openRead.getLongField());
    assertTrue(openRead.getTable().isEmpty());
  }
}
