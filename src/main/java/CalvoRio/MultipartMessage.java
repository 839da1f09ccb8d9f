package CalvoRio;

import java.util.ArrayList;
import java.util.List;

/**
 * A multipart message: a boundary, a body part sent first, and the further parts in order.
 * MultipartBodyStream reads it as one stream.
 */
class MultipartMessage {
    private final String boundary;
    private final MessagePart bodyPart;
    private final List<MessagePart> parts = new ArrayList<>();

    public MultipartMessage(String boundary, MessagePart bodyPart) {
        this.boundary = boundary;
        this.bodyPart = bodyPart;
    }

    public String getBoundary() {
        return boundary;
    }

    public MessagePart getBodyPart() {
        return bodyPart;
    }

    public List<MessagePart> getParts() {
        return parts;
    }
}
