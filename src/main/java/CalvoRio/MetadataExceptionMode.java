package CalvoRio;

/**
 * How errors met while reading metadata are reported to the caller: not at all, as warnings, or
 * as errors.
 */
public enum MetadataExceptionMode {
   None, Warning, Error
}
