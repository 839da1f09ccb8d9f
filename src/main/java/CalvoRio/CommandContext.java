package CalvoRio;

/**
 * What a BaseCommand runs in, set on it before execute.
 */
class CommandContext {
}
