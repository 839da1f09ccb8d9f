package CalvoRio;

/**
 * The string helper under another name: every member is inherited from StringUtil2.
 */
public class StringUtils2 extends StringUtil2 {
}
