/*
 * Builds a described AMQP list element with descriptor 40 and format code 192. Its slots are
 * filled by position: a string at 0, a long at 1 and a filter map at 7.
 */
package CalvoRio;

class FilterElementBuilder extends AmqpElement
{
  public FilterElementBuilder()
  {
    setDescriptor(createDescriptorValue(40L));
    setFormatCode(192);
  }

  public void addString(String value)
  {
    setElement(createStringValue(value), 0);
  }

  public void addLong(long value)
  {
    setElement(createLongValue(value), 1);
  }

  public void addSelector(String selector)
  {
    // addSelector and addSessionFilter both write slot 7.
    setElement(buildSelector(selector), 7);
  }

  public void addSessionFilter(String sessionId)
  {
    setElement(buildSessionFilter(sessionId), 7);
  }

  private AmqpElement buildSelector(String selector)
  {
    // Each filter is a single-entry map with format code 193: a symbol key at index 0 and its
    // value at index 1.
    AmqpElement map = new AmqpElement();
    map.setFormatCode(193);
    map.setElement(createSymbol("selector"), 0);
    AmqpElement value = createStringValue(selector);
    value.setDescriptor(createDescriptorValue(77567109365764L));
    map.setElement(value, 1);
    return map;
  }

  private AmqpElement buildSessionFilter(String sessionId)
  {
    AmqpElement map = new AmqpElement();
    map.setFormatCode(193);
    map.setElement(createSymbol("com.microsoft:session-filter"), 0);
    // The literal string "null" is encoded as an AMQP null rather than as text.
    if (ByteUtils.areEqual(sessionId, "null"))
      map.setElement(createNull(), 1);
    else
      map.setElement(createStringValue(sessionId), 1);
    return map;
  }
}
