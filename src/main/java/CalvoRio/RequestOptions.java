package CalvoRio;

/**
 * The options of a provider's requests; none are read yet.
 */
public class RequestOptions {
}
