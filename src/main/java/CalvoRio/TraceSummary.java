package CalvoRio;

/**
 *
 * Provides a text label.
 *                
 */
public interface TraceSummary {
    
    /**
     *
     * @return label
     */
    String getLabel();

    /**
     *
     * @return text
     */
    String getText();

}
