package CalvoRio;

/**
 * A MetadataSource under the name the column-mapped result set takes it as.
 */
public interface MetadataLookup extends MetadataSource {
}
