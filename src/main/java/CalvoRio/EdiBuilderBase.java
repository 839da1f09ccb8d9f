package CalvoRio;

/**
 * Base of the builders that turn an EDI template into an interchange model; EdiMessageBuilder is
 * the one the first commit has, and it takes nothing from here.
 */
abstract class EdiBuilderBase {
}
