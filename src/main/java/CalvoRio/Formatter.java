/*
 * Formatter contract: format turns expression values and parameters into one string.
 */
package CalvoRio;


public interface Formatter {
	
	public String format(String[] exp, String[] params) throws EvaluationException;	

	 public String getDescription();
}
