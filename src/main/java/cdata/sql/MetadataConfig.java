/*
 * Holds two final flyweight settings, one for table metadata and one for column metadata, made
 * through its Builder. Both settings start as MetadataFlyweightConfig.DISABLED and the builder
 * turns a null argument into DISABLED as well, so neither getter returns null.
 */
package cdata.sql;

public class MetadataConfig {

  /**
   * Equal in content to createBuilder().build(), since both settings default to DISABLED.
   */
  public static final MetadataConfig DEFAULT = createBuilder().tableInfoFlyweightConfig(MetadataFlyweightConfig.DISABLED)
      .columnInfoFlyweightConfig(MetadataFlyweightConfig.DISABLED).build();

  private final MetadataFlyweightConfig tableInfoFlyweightConfig;
  private final MetadataFlyweightConfig columnInfoFlyweightConfig;

  private MetadataConfig(MetadataFlyweightConfig tableInfoFlyweightConfig,
      MetadataFlyweightConfig columnInfoFlyweightConfig) {
    this.tableInfoFlyweightConfig = tableInfoFlyweightConfig;
    this.columnInfoFlyweightConfig = columnInfoFlyweightConfig;
  }

  public MetadataFlyweightConfig getTableInfoFlyweightConfig() {
    return tableInfoFlyweightConfig;
  }

  public MetadataFlyweightConfig getColumnInfoFlyweightConfig() {
    return columnInfoFlyweightConfig;
  }

  public static Builder createBuilder() {
    return new Builder();
  }

  /**
   * A builder can be reused; each build call makes a new config from the current values.
   */
  public static final class Builder {
    private MetadataFlyweightConfig tableInfoFlyweightConfig = MetadataFlyweightConfig.DISABLED;
    private MetadataFlyweightConfig columnInfoFlyweightConfig = MetadataFlyweightConfig.DISABLED;

    public Builder tableInfoFlyweightConfig(MetadataFlyweightConfig tableInfoFlyweightConfig) {
      this.tableInfoFlyweightConfig = tableInfoFlyweightConfig == null ? MetadataFlyweightConfig.DISABLED
          : tableInfoFlyweightConfig;
      return this;
    }

    public Builder columnInfoFlyweightConfig(MetadataFlyweightConfig columnInfoFlyweightConfig) {
      this.columnInfoFlyweightConfig = columnInfoFlyweightConfig == null ? MetadataFlyweightConfig.DISABLED
          : columnInfoFlyweightConfig;
      return this;
    }

    public MetadataConfig build() {
      return new MetadataConfig(tableInfoFlyweightConfig, columnInfoFlyweightConfig);
    }
  }

}
