package CalvoRio;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * One step of a ProcessorPipeline. run processes the step's input and hands the result to the
 * pipeline under the step's index. Input handed on from the step before (setInput with direct
 * false) runs the step at once; direct input is only kept. With logging on, every input is added
 * to the step's log text. The plain processor's type codes are not known from the first commit, so
 * it passes its input on as it is; XmlTransform canonicalizes.
 */
class XmlProcessor extends LoggingObject {
   protected ProcessorPipeline pipeline;
   protected final Object owner;
   private int index;
   private boolean active;
   private int type;
   private String description;
   private String input = "";
   private String logText = "";

   XmlProcessor(ProcessorPipeline pipeline, Object owner) {
      this.pipeline = pipeline;
      this.owner = owner;
      initialize();
   }

   public void setPipeline(ProcessorPipeline pipeline) {
      this.pipeline = pipeline;
   }

   public void setIndex(int index) {
      this.index = index;
   }

   /**
    * True while the step runs.
    */
   public void setActive(boolean active) {
      this.active = active;
   }

   public void setType(int type) {
      this.type = type;
   }

   public void setDescription(String description) {
      this.description = description;
   }

   public void setInput(String text, boolean direct) {
      setInputText(text);
      if (!direct) {
         run();
      }
   }

   public void setInputText(String text) {
      input = text == null ? "" : text;
      if (isLogging()) {
         logText += input;
      }
   }

   public void setInputStream(InputStream in) {
      try {
         setInputText(new String(in.readAllBytes(), StandardCharsets.UTF_8));
      } catch (IOException e) {
         throw new ConfigException(e);
      }
   }

   public String getLogText() {
      return logText;
   }

   public void setLogText(String logText) {
      this.logText = logText;
   }

   public void run() {
      active = true;
      try {
         String result = process(input);
         if (pipeline != null) {
            pipeline.setStepInput(index, result);
         }
      } finally {
         active = false;
      }
   }

   protected String process(String text) {
      return text;
   }
}
