package CalvoRio;

/**
 * A CMS KeyTransRecipientInfo, read and written as PacketSerializer does; recipientIdentifier is
 * its issuer and serial number (version 0) and encryptedKey its encrypted content key.
 */
class KeyTransRecipientInfo extends PacketSerializer {
    public final KindZeroSection recipientIdentifier = regularPacket;
    public final TrailerSection encryptedKey = trailer;
}
