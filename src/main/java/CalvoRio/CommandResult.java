package CalvoRio;

/**
 * What a BaseCommand gives back from execute.
 */
class CommandResult {
}
