package CalvoRio;

/**
 * The connection properties by which MetadataDataAccess post-processes a source's metadata: which
 * name levels are shown, whether names are masked, and the table and view names to list.
 */
public class MetadataSettings {
   /** Catalog names are shown (property IncludeCatalogs, on unless set false). */
   public boolean catalogsEnabled = true;
   /** Schema names are shown (property IncludeSchemas, on unless set false). */
   public boolean schemasEnabled = true;
   /** Names are masked to letters, digits and '_' (property MaskNames). */
   public boolean maskNames;
   /** Procedure parameters of type 3 are reported as type 4 (property ParamTypeFix). */
   public boolean paramTypeFix;
   /** Views are listed as tables (property ViewsAsTables). */
   public boolean viewsAsTables;
   /** Comma list of the names listed as tables, "*" for all the source has (property Tables). */
   public String tableTypeName;
   /** Comma list of the names listed as views, "*" for all the source has (property Views). */
   public String viewTypeName;

   /**
    * Reads the settings from the connection's properties again.
    */
   public void load(ConnectionContext context) {
      this.catalogsEnabled = context.getBooleanProperty("IncludeCatalogs", true);
      this.schemasEnabled = context.getBooleanProperty("IncludeSchemas", true);
      this.maskNames = context.getBooleanProperty("MaskNames", false);
      this.paramTypeFix = context.getBooleanProperty("ParamTypeFix", false);
      this.viewsAsTables = context.getBooleanProperty("ViewsAsTables", false);
      this.tableTypeName = context.getConnectionProperty("Tables");
      this.viewTypeName = context.getConnectionProperty("Views");
   }
}
