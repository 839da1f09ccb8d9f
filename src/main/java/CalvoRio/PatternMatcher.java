package CalvoRio;

/**
 * The wildcard matcher under another name: '*' stands for any run of characters and '?' for one;
 * every member is inherited from StringUtil2.
 */
public class PatternMatcher extends StringUtil2 {
}
