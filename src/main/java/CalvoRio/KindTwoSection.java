package CalvoRio;

/**
 * The [0] subject key identifier that names the recipient of a version 2 recipient info.
 */
class KindTwoSection extends SerialElement {
    public KindTwoSection() {
        tag = 0x80;
    }
}
