package CalvoRio;

/**
 * Which columns a column metadata fetch returns (ConnectionContext.fetchColumnInfos), and whether
 * it may be answered from a metadata cache.
 */
public class MetadataOptions {
    public boolean disableCache;
    public boolean includeHidden;
    public boolean includeSystem;
    public boolean includeReadonly;
    public boolean includeDbGenerated;
}
