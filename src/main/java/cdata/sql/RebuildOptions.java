package cdata.sql;

/**
 * How SqlBuilder writes a statement for a target: the identifier quotes, whether LIMIT and OFFSET
 * are written and whether OFFSET needs a LIMIT, the parameter markers, and how the target stores
 * unquoted identifiers. The presets are shared: clone one before changing it.
 */
public class RebuildOptions implements Cloneable {
   public static final RebuildOptions SQLite = new RebuildOptions("\"", "\"");
   public static final RebuildOptions PostgreSQL = new RebuildOptions("\"", "\"");
   /**
    * MySQL and MariaDB: `backquoted` identifiers.
    */
   public static final RebuildOptions MySQL = new RebuildOptions("`", "`");

   static {
      SQLite.setOffsetNeedsLimit(true);
      PostgreSQL.setStoresLowercaseIdentifiers(true);
   }

   private String openQuote;
   private String closeQuote;
   private boolean useLimit = true;
   private boolean useOffset = true;
   private boolean offsetNeedsLimit;
   private String parameterPrefix;
   private boolean storesUpperCaseIdentifiers;
   private boolean storesLowercaseIdentifiers;

   /**
    * The options of the engine's own SQL: [bracketed] identifiers.
    */
   public RebuildOptions() {
      this("[", "]");
   }

   public RebuildOptions(String openQuote, String closeQuote) {
      this.openQuote = openQuote;
      this.closeQuote = closeQuote;
   }

   public String getOpenQuote() {
      return openQuote;
   }

   public String getCloseQuote() {
      return closeQuote;
   }

   public boolean getUseLimit() {
      return useLimit;
   }

   public void setUseLimit(boolean useLimit) {
      this.useLimit = useLimit;
   }

   public boolean getUseOffset() {
      return useOffset;
   }

   public void setUseOffset(boolean useOffset) {
      this.useOffset = useOffset;
   }

   /**
    * True when the target reads OFFSET only after a LIMIT (SQLite): an OFFSET alone is then written
    * after LIMIT -1.
    */
   public boolean getOffsetNeedsLimit() {
      return offsetNeedsLimit;
   }

   public void setOffsetNeedsLimit(boolean offsetNeedsLimit) {
      this.offsetNeedsLimit = offsetNeedsLimit;
   }

   /**
    * What a named parameter is written with: "@" or ":" before its name, "?" to write every
    * parameter as a positional marker, or null (the default) to write each as it was read.
    */
   public String getParameterPrefix() {
      return parameterPrefix;
   }

   public void setParameterPrefix(String parameterPrefix) {
      this.parameterPrefix = parameterPrefix;
   }

   public boolean getStoresUpperCaseIdentifiers() {
      return storesUpperCaseIdentifiers;
   }

   public void setStoresUpperCaseIdentifiers(boolean storesUpperCaseIdentifiers) {
      this.storesUpperCaseIdentifiers = storesUpperCaseIdentifiers;
   }

   public boolean getStoresLowercaseIdentifiers() {
      return storesLowercaseIdentifiers;
   }

   public void setStoresLowercaseIdentifiers(boolean storesLowercaseIdentifiers) {
      this.storesLowercaseIdentifiers = storesLowercaseIdentifiers;
   }

   /**
    * The identifier between the quotes, its closing quote doubled: a]b gives [a]]b].
    */
   public String quoteIdentifier(String identifier) {
      return quoteIdentifier(identifier, null);
   }

   /**
    * As quoteIdentifier, the dialect's encodeIdentifier escaping the text.
    */
   String quoteIdentifier(String identifier, Dialect dialect) {
      if (identifier == null || openQuote == null || openQuote.isEmpty()) {
         return identifier;
      }
      return openQuote + (dialect == null ? Dialect.escapeQuote(identifier, closeQuote) : dialect.encodeIdentifier(identifier, openQuote, closeQuote)) + closeQuote;
   }

   /**
    * Each dotted part quoted: s.t gives [s].[t].
    */
   public String quoteIdentifierWithDot(String identifier) {
      if (identifier == null) {
         return null;
      }
      StringBuilder quoted = new StringBuilder();
      for (String part : identifier.split("\\.", -1)) {
         quoted.append(quoted.length() > 0 ? "." : "").append(quoteIdentifier(part));
      }
      return quoted.toString();
   }

   @Override
   public RebuildOptions clone() {
      try {
         return (RebuildOptions)super.clone();
      } catch (CloneNotSupportedException e) {
         throw new IllegalStateException(e);
      }
   }
}
