package CalvoRio;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import org.apache.xml.security.c14n.Canonicalizer;

/**
 * A pipeline step that canonicalizes its XML input with Apache Santuario. The transform codes are
 * those TransformPipeline gives: 0 C14N, 1 C14N with comments, 2 exclusive C14N, 3 exclusive C14N
 * with comments, 4 C14N 1.1, 5 C14N 1.1 with comments. The transform type, relative flag, output
 * flag, schema file and option are kept as set; canonicalization takes none of them.
 */
class XmlTransform extends XmlProcessor {
   private static final String[] ALGORITHMS = {
      Canonicalizer.ALGO_ID_C14N_OMIT_COMMENTS, Canonicalizer.ALGO_ID_C14N_WITH_COMMENTS,
      Canonicalizer.ALGO_ID_C14N_EXCL_OMIT_COMMENTS, Canonicalizer.ALGO_ID_C14N_EXCL_WITH_COMMENTS,
      Canonicalizer.ALGO_ID_C14N11_OMIT_COMMENTS, Canonicalizer.ALGO_ID_C14N11_WITH_COMMENTS};

   static {
      org.apache.xml.security.Init.init();
   }

   private int transform;
   private String transformType;
   private boolean relative;
   private boolean needOutput;
   private String schemaFileName;
   private boolean option;

   XmlTransform(ProcessorPipeline pipeline, Object owner) {
      super(pipeline, owner);
   }

   public void setTransform(int transform) {
      this.transform = transform;
   }

   public void setTransformType(String transformType) {
      this.transformType = transformType;
   }

   public void setRelative(boolean relative) {
      this.relative = relative;
   }

   public void setNeedOutput(boolean needOutput) {
      this.needOutput = needOutput;
   }

   public void setSchemaFileName(String schemaFileName) {
      this.schemaFileName = schemaFileName;
   }

   public void setOption(boolean option) {
      this.option = option;
   }

   @Override
   protected String process(String text) {
      try {
         ByteArrayOutputStream out = new ByteArrayOutputStream();
         Canonicalizer.getInstance(ALGORITHMS[transform]).canonicalize(text.getBytes(StandardCharsets.UTF_8), out, true);
         return out.toString(StandardCharsets.UTF_8);
      } catch (Exception e) {
         throw new ConfigException(e);
      }
   }
}
