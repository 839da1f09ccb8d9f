/*
 * A token that holds a fixed string and a code. Evaluating it ignores the argument and always
 * returns the stored text.
 */
package CalvoRio;

/**
    * 
    * A string constant.
    * 
    */
class StringConstant extends ExpressionToken {
   private String text;
    /**
     * Package-visible and set once in the constructor; getCode returns it.
     */
    int code;
    /**
    * Constructor. @param code code @param text text @param flags flags
    */
    public StringConstant(int code, String text, int flags) {
        super(flags);
        this.code = code;
        this.text = text;
    }

    /**
    *{@inheritDoc} 
    */
    @Override
    protected Object evaluate(String[] expr3)
            throws ExpressionException {
        // The expression argument is not used; the result is the same for every evaluation.
        return text ;
    }
    /**
    * code getter. @return code 
    */
    @Override
    public int getCode() {
        return code;
    }
}
