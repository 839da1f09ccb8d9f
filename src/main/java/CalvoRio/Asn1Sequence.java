/*
 * Encodes and decodes a SEQUENCE made of a version, a serial and an extensions part, always in
 * that fixed order.
 */
package CalvoRio;

class Asn1Sequence extends Asn1Element {
    VersionElement versionPart = new VersionElement();
    SerialElement serialPart = new SerialElement();
    ExtensionsElement extensionsPart = new ExtensionsElement();

    public Asn1Sequence() {
        // SEQUENCE tag
        this.tag = 48;
    }

    @Override
    public void encode(Asn1Writer buffer) throws ProtocolException {
        // The parts go into a separate writer first, so the whole content can be wrapped under the
        // SEQUENCE tag before it reaches the caller's buffer.
        Asn1Writer inner = new Asn1Writer();
        this.versionPart.encode(inner);
        this.serialPart.encode(inner);
        this.extensionsPart.encode(inner);
        inner.wrap(this.tag);
        buffer.write(inner.toByteArray());
    }

    @Override
    protected int decode(byte[] buffer, int pos) {
        // Each part starts where the previous one ended. The first absent part stops decoding and
        // its returned position is passed back, so finishDecode runs only when all three parts are
        // present.
        int p = this.versionPart.parse(buffer, pos);
        if (!this.versionPart.present) {
            return p;
        }
        int p2 = this.serialPart.parse(buffer, p);
        if (!this.serialPart.present) {
            return p2;
        }
        int p3 = this.extensionsPart.parse(buffer, p2);
        if (!this.extensionsPart.present) {
            return p3;
        }
        return finishDecode(buffer, p3);
    }
}
