package CalvoRio;

/**
 * The first part of a signed record (a certificate's tbsCertificate), kept as its contents.
 */
class PacketPipeline extends NameMapper {
    public PacketPipeline() {
        tag = 0x30;
    }
}
