package cdata.sql;

/**
 * A literal value or a parameter marker (@name, :name or ?).
 */
public class SqlValueExpression extends SqlExpression {
   private static final SqlValueExpression NULL_VALUE = new SqlValueExpression(SqlValue.getNullValueInstance());

   private final String parameterName;
   private final boolean anonymous;
   private final SqlValue value;
   private final String collation;
   private Object boundValue;

   /**
    * A parameter when the text is a marker, otherwise a string literal.
    */
   public SqlValueExpression(String text) {
      this(isMarker(text) ? text : null, "?".equals(text), isMarker(text) ? null : new SqlValue(SqlValueType.STRING, text), null);
   }

   public SqlValueExpression(SqlValue value) {
      this(null, false, value, null);
   }

   public SqlValueExpression(SqlValueType valueType, String value) {
      this(null, false, new SqlValue(valueType, value), null);
   }

   public SqlValueExpression(String parameterName, SqlValue value) {
      this(parameterName, "?".equals(parameterName), value, null);
   }

   public SqlValueExpression(String parameterName, boolean anonymous, SqlValue value, String collation) {
      this.parameterName = parameterName;
      this.anonymous = anonymous;
      this.value = value;
      this.collation = collation;
   }

   public static SqlValueExpression getNullValueInstance() {
      return NULL_VALUE;
   }

   private static boolean isMarker(String text) {
      return text != null && (text.equals("?") || text.length() > 1 && (text.charAt(0) == '@' || text.charAt(0) == ':'));
   }

   /**
    * True for a named or anonymous parameter marker.
    */
   public boolean isParameter() {
      return parameterName != null || anonymous;
   }

   public boolean isAnonymousParameter() {
      return anonymous;
   }

   /**
    * The marker as written, "@" included.
    */
   public String getParameterName() {
      return parameterName;
   }

   /**
    * The value given for the parameter, or the literal's value.
    */
   public Object getParameterValue() {
      return value == null ? boundValue : value.getOriginalValue();
   }

   /**
    * Gives a parameter marker the value it is run with.
    */
   public void setParameterValue(Object value) {
      this.boundValue = value;
   }

   /**
    * The marker in the form the options write: as written when they set no prefix, else the name
    * after their prefix (@p0 gives :p0 with ":"), or ? for an anonymous parameter and when the
    * prefix is "?"; null for a literal.
    */
   public String getValueAsNamedParameter(RebuildOptions options) {
      if (!isParameter()) {
         return null;
      }
      String prefix = options.getParameterPrefix();
      return anonymous || "?".equals(prefix) ? "?" : prefix == null ? parameterName : prefix + parameterName.substring(1);
   }

   public String getCollation() {
      return collation;
   }

   @Override
   public SqlValue evaluate() {
      return value;
   }

   @Override
   public boolean isEvaluatable() {
      return !isParameter() && value != null;
   }

   @Override
   protected Object[] parts() {
      return new Object[] {parameterName, anonymous, value, collation};
   }

   @Override
   public Object clone() {
      return new SqlValueExpression(parameterName, anonymous, value, collation);
   }
}
