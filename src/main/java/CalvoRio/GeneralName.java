/*
 * Holds one general name and converts it to and from ASN.1 with context-specific tags, where 0x80
 * plus n is a primitive [n] and 0xa0 plus n a constructed [n]. decode looks at the tag and fills
 * only the matching field. encode writes the first field that is set, in field order, so a name
 * with several fields set encodes only the first. The static helpers read or write a whole
 * constructed list of names, a SEQUENCE (0x30) by default.
 */
package CalvoRio;

import java.util.Vector;

class GeneralName
{
  public OtherName otherName = null;
  public String rfc822Name = null;
  public String dnsName = null;
  public OrAddress x400Address = null;
  public DistinguishedName directoryName = null;
  public EdiPartyName ediPartyName = null;
  public String uniformResourceIdentifier = null;
  public String ipAddress = null;
  public String registeredId = null;

  public void decode(AsnReader rdr)
  {
    int nextByte = rdr.peekTag();

    switch (nextByte)
    {
      case 0xa0:
        otherName = new OtherName();

        otherName.decode(rdr, nextByte);
      break;
      case 0x81:
        rfc822Name = rdr.readString();
      break;
      case 0x82:
        dnsName = rdr.readString();
      break;
      case 0xa3:
        x400Address = new OrAddress();

        x400Address.decode(rdr, nextByte);
      break;
      case 0xa4:
        // A directory name is wrapped: the [4] element holds the distinguished name inside it, so
        // the wrapper is opened and closed around the inner decode.
        rdr.beginConstructed(nextByte);

        directoryName = new DistinguishedName();

        directoryName.decode(rdr);

        rdr.endConstructed();
      break;
      case 0xa5:
        ediPartyName = new EdiPartyName();

        ediPartyName.decode(rdr, nextByte);
      break;
      case 0x86:
        uniformResourceIdentifier = rdr.readString();
      break;
      case 0x87:
        ipAddress = rdr.readIpAddress();
      break;
      case 0x88:
        registeredId = rdr.readOid();
      break;
      default:
        // The tag prints in decimal, so 0x84 shows as 132.
        throw new ProtocolException(446, "Unsupported GeneralName tag " + nextByte);
    }
  }

  public void encode(AsnWriter wtr)
  {
    // Checked in the same order as the decode tags, [0] through [8].
    if (otherName != null)
      otherName.encode(wtr, 0xa0);
    else if (rfc822Name != null)
      wtr.writeTagged(0x81, ByteUtils.toBytes(rfc822Name));
    else if (dnsName != null)
      wtr.writeTagged(0x82, ByteUtils.toBytes(dnsName));
    else if (x400Address != null)
      x400Address.encode(wtr, 0xa3);
    else if (directoryName != null)
    {
      wtr.beginConstructed(0xa4);
      directoryName.encode(wtr);
      wtr.endConstructed();
    }
    else if (ediPartyName != null)
      ediPartyName.encode(wtr, 0xa5);
    else if (uniformResourceIdentifier != null)
      wtr.writeTagged(0x86, ByteUtils.toBytes(uniformResourceIdentifier));
    else if (ipAddress != null)
    {
      // The octets of the address, as readIpAddress reads them: 4 for IPv4, 16 for IPv6 (RFC 5280).
      try
      {
        wtr.writeTagged(0x87, java.net.InetAddress.getByName(ipAddress).getAddress());
      }
      catch (java.net.UnknownHostException e)
      {
        // Also raised when the text is not a literal address and cannot be resolved as a host
        // name.
        throw new ProtocolException(e);
      }
    }
    else if (registeredId != null)
      wtr.writeOid(0x88, registeredId);
    else
      throw new ProtocolException(445, "GeneralName must be specified.");
  }

  public static void decodeSequence(AsnReader rdr, Vector<GeneralName> lst)
  {
    decodeSequence(rdr, 0x30, lst);
  }

  public static void decodeSequence(AsnReader rdr, int tag, Vector<GeneralName> lst)
  {
    rdr.beginConstructed(tag);

    // Reads names until the constructed element has no more; entries are appended to whatever lst
    // already holds, and an empty sequence leaves it unchanged.
    while (rdr.hasMoreElements())
    {
      GeneralName name = new GeneralName();
      name.decode(rdr);
      lst.add(name);
    }

    rdr.endConstructed();
  }

  public static void encodeSequence(Vector<GeneralName> lst, AsnWriter wtr)
  {
    encodeSequence(lst, 0x30, wtr);
  }

  /**
   * Writes lst in order inside one constructed element; every entry must have a field set, or its
   * encode throws.
   */
  public static void encodeSequence(Vector<GeneralName> lst, int tag, AsnWriter wtr)
  {
    wtr.beginConstructed(tag);

    for (int i = 0; i < lst.size(); ++i)
    {
      GeneralName name = lst.get(i);
      name.encode(wtr);
    }

    wtr.endConstructed();
  }
}
