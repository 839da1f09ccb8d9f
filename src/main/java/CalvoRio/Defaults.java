package CalvoRio;

/**
 * Base of a set of default values. The first commit gives it no members and no caller: its one
 * subclass, BaseDefaults, adds nothing either.
 */
public class Defaults {
}
