/*
 * Checks that SchemaMetadataProvider adapts any object through its listSchemas and getSchema
 * methods, calling them when present. When a method is absent, it answers an empty list for
 * listSchemas or null for getSchema instead of failing. The three cases are Provider with both
 * methods, SchemaOnly with getSchema alone, and a plain Object with neither.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.junit.jupiter.api.Test;

class SchemaMetadataProviderTest {
   public static class Provider {
      public List<String> listSchemas() {
         return List.of("people", "orders");
      }

      public String getSchema(String table) {
         return "<schema table=\"" + table + "\"/>";
      }
   }

   public static class SchemaOnly {
      public String getSchema(String table) {
         return "<schema/>";
      }
   }

   @Test
   void callsTheProvidersMethodsOrGivesNothingWithoutThem() throws Exception {
      SchemaSource source = new SchemaMetadataProvider(new Provider());
      assertEquals(List.of("people", "orders"), source.listSchemas());
      assertEquals("<schema table=\"people\"/>", source.getSchema("people"));
      // A plain Object has neither method, so both calls fall back.
      SchemaSource none = new SchemaMetadataProvider(new Object());
      assertEquals(List.of(), none.listSchemas());
      assertNull(none.getSchema("people"));
      SchemaSource schemaOnly = new SchemaMetadataProvider(new SchemaOnly());
      assertEquals(List.of(), schemaOnly.listSchemas());
      assertEquals("<schema/>", schemaOnly.getSchema("people"));
   }
}
