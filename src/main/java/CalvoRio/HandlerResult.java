package CalvoRio;

/**
 * What a ResultHandler gives back; its handler decides what it holds.
 */
public class HandlerResult {
}
