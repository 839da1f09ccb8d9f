package CalvoRio;

/**
 * The name tests of NameUtils under the name the slice rewriters use.
 */
class SliceUtils extends NameUtils {
}
