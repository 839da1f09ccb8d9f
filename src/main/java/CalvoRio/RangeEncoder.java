package CalvoRio;

/**
 * The range coder an LZMA encoder writes its symbols to. The first commit has only the match
 * choice (OptimumEncoder) and no caller that writes LZMA output, so no coding is done here;
 * LZMA output, where wanted, comes whole from org.tukaani:xz.
 */
class RangeEncoder {
}
