package CalvoRio;

/**
 * The kinds of metadata the cache can keep.
 */
enum MetadataKind {
   Catalogs, Schemas, Tables, Columns, Procedures, SpParameters, Functions, FunctionParameters, Indexes
}
