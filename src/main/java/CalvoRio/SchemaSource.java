package CalvoRio;

import java.util.List;

/**
 * Lists the schemas a provider offers and gives the definition of one.
 */
public interface SchemaSource {
  List<String> listSchemas();

  String getSchema(String query) throws Exception;
}
