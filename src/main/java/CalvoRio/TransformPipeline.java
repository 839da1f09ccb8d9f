/*
 * Runs a chain of XML processors and canonicalization transforms in the order they were added.
 * Each added step is numbered by its position in processors and starts inactive. Input goes into
 * step 0. setStepInput carries the result of step nr into step nr+1, and for the last step appends
 * it to the shared output buffer that getOutput returns. logProcessors writes out each step's
 * logged input, then clears it. clear empties both the steps and the output.
 */
package CalvoRio;

import java.io.InputStream;
import java.util.Vector;

/**
 * Allows for several XMLProcessors to run in a pipe consisting of different
 * XML transforms. Each XMLProcessor has the input set to the output of the
 * preceeding one. The first one has it's input set by the client. The last
 * one has it's output set to the RecordBuffer output.
 */
class TransformPipeline
   extends LoggingObject
   implements ProcessorPipeline
{

  /*********************************************************************
   * fields
   *********************************************************************/
   /** The list of XMLProcessors that are in the Pipe. */
   protected Vector processors = new Vector();

   /** The output RecordBuffer as passed to the last XMLProcessor. */
   protected RecordBuffer output = new RecordBuffer();


  /*********************************************************************
   * constructors
   *********************************************************************/
   /** Constructor. */
   TransformPipeline()
   {
      // The superclass is set up before initialize runs.
      super();
      this.initialize();

   }



  /*********************************************************************
   * methods
   *********************************************************************/
   /**
    * Returns the number of processors in the pipeline.
    *
    * @return the number of processors.
    */
   public int size()
   {
      // Counts both plain processors and transforms.
      return processors.size();
   }

   /**
    * Add an XML Processor to the end of the pipeline.
    *
    * @param desc the type as a string description.
    * @param type the processor type.
    */
   public void addProcessor(String desc,
                            int type)
   {
      // Create a new XMLProcessor and add it to the end of the list.
      processors.add(new XmlProcessor(null, new Object()));
      // Reads back the entry just appended, at the last index.
      XmlProcessor processor = (XmlProcessor)
         processors.get(processors.size()-1);


      // Now make the connections.
      processor.setPipeline(this);
      // Each step shares the pipeline's log; logging on the step is switched on only when that log
      // is non-null.
      processor.setLog(getLog());

      // And set up the properties of the processor.
      processor.setIndex(processors.size()-1);
      // The index is the zero-based position that setStepInput and clearStep later use to find the
      // next step.
      processor.setActive(false);
      processor.setType(type);
      processor.setDescription(desc);

      if (processor.getLog()!=null)
      {
         processor.setLogging(true);
      }

   }

   /**
    * Add an XMLTransform to the end of the pipeline.
    *
    * @param transform the name of the transform.
    * @param transformType the transform type.
    * @param relative the relative flag.
    * @param needOutput the need output flag.
    * @param schemaFileName the schema file name.
    */
   public void addTransform(String transform,
                            String transformType,
                            boolean relative,
                            boolean needOutput,
                            String schemaFileName)
   {
      addTransform(transform, transformType, relative, needOutput, schemaFileName, false);
   }

   /**
    * Add an XMLTransform to the end of the pipeline.
    *
    * @param transform the name of the transform.
    * @param transformType the transform type.
    * @param relative the relative flag.
    * @param needOutput the need output flag.
    * @param schemaFileName the schema file name.
    * @param option the additional option of the transform.
    */
   public void addTransform(String transform,
                            String transformType,
                            boolean relative,
                            boolean needOutput,
                            String schemaFileName,
                            boolean option)
   {
      // Create a new XMLTransform and add it to the end of the list.
      processors.add(new XmlTransform(this, new Object()));
      // Unlike addProcessor, the pipeline is passed to the transform's constructor as well as to
      // setPipeline.
      XmlTransform processor = (XmlTransform)
         processors.get(processors.size()-1);

      // Now make the connections.
      processor.setPipeline(this);
      processor.setLog(getLog());

      // And set up the properties of the processor.
      processor.setIndex(processors.size()-1);
      processor.setActive(false);
      processor.setTransformType(transformType);
      // The transform name becomes an integer code; an unsupported name throws here and leaves the
      // new transform already in the list.
      processor.setTransform(parseTransform(transform));
      processor.setRelative(relative);
      processor.setNeedOutput(needOutput);
      processor.setSchemaFileName(schemaFileName);
      processor.setOption(option);

      if (processor.getLog()!=null)
      {
         processor.setLogging(true);
      }
    }

   /**
    * Clear the content of the pipeline.
    * After this, size() will return 0.
    */
   @Override
   public void clear()
   {
      // Output is cleared too, so a later run does not append to old results.
      processors.clear();
      output.clear();
   }

   /**
    * Set the desired input of the first one.
    *
    * @param transform the input
    * @param directInput passed to the first processor; if true, the
    *                    input is also written to the log
    */
   public void setInput(String transform,boolean directInput)
   {
      // With no steps, the input is dropped, although logging still happens when directInput is
      // true.
      if (processors.size() > 0)
         ((XmlProcessor)processors.get(0)).setInput(transform, directInput);
      if (directInput) logProcessors(); // Write out the input.
   }

   /**
    * Set the desired input of the first one. This only supports direct
    * input, i.e. no 'reset' of the pipeline will ocurr.
    *
    * @param in the input
    */
   public void setInputString(String in)
   {
      // Clearing output first keeps results from an earlier run out of this run's output.
      output.clear();
      if (processors.size() > 0)
      {
         XmlProcessor p = (XmlProcessor)processors.get(0);
         p.setInputText(in);
         // Only the first step is run here; the following steps are reached through the input
         // handed on by setStepInput.
         p.run();
      }
      logProcessors(); // Write out the input for the process(es).
   }

   /**
    * Set the desired input of the first one. This only supports direct
    * input, i.e. no 'reset' of the pipeline will ocurr.
    *
    * @param in the input
    */
   public void setInputStream(InputStream in)
   {
      // Same flow as setInputString, but the first step reads from a stream.
      output.clear();
      if (processors.size() > 0)
      {
         XmlProcessor p = (XmlProcessor)processors.get(0);
         p.setInputStream(in);
         p.run();
      }
      logProcessors(); // Write out the input for the process(es).
   }

   /**
    * Return the output of the pipeline.
    *
    * @return the output as a string.
    */
   public String getOutput()
   {
      return output.getText();
   }

   /**
    * Set the given input to the input of the processor following the one
    * with the given nr.
    *
    * @param nr the processor the input comes from. If nr==processors.size-1,
    *           the new input is directly appended to the output.
    * @param input the input for the next processor.
    */
   @Override
   public void setStepInput(int nr, String input)
   {
      // The last step, or any nr beyond it, appends to the output rather than replacing it, so
      // several results from it add up.
      if (nr<size()-1)
         ((XmlProcessor)processors.get(nr+1)).setInput(input, false);
      else
        output.append(input);
   }

   /**
    * Clear the input buffer of the step following the given one.
    *
    * @param nr the step before the one to clear.
    */
   @Override
   public void clearStep(int nr)
   {
      // Resets the next step's input to an empty string as direct input; for the last step nothing
      // happens and the output is left as it is.
      if (nr<size()-1)
         ((XmlProcessor)processors.get(nr+1)).setInput("", true);

   }


  /*********************************************************************
   * Protected methods
   *********************************************************************/



   /**
    * Parses the transform into the corresponding transform code.
    *
    * @param transform the name of the Transform.
    * @return the transform code.
    */
   private int parseTransform(String transform)
   {
      // Codes: C14N 0, C14N_COMMENTS 1, EXC_C14N 2, EXC_C14N_COMMENTS 3, C14N11 4, C14N11_COMMENTS
      // 5. Any other name throws ConfigException 602 with the name placed in the message.
      int result = -1; // Illegal.

      RecordBuffer rb = new RecordBuffer();
      rb.setText(transform);

      // Find out which transform to use.
      if (rb.matches("EXC_C14N"))
         result = 2;
      else if (rb.matches("EXC_C14N_COMMENTS"))
         result = 3;
      else if (rb.matches("C14N"))
         result = 0;
      else if (rb.matches("C14N_COMMENTS"))
         result = 1;
      else if (rb.matches("C14N11"))
         result = 4;
      else if (rb.matches("C14N11_COMMENTS"))
         result = 5;
      else
      {
         rb = new RecordBuffer();
         rb.setText("The transform method '{0}' is not supported.");
         rb.replace("{0}", transform);
         throw new ConfigException
            (602,
             rb.getText());
      }

      return result;
   }

   /**
    * Write out the input and output of the consisting processors.
    */
   protected void logProcessors()
   {
      // No log, nothing to write.
      if (getLog()==null) return;

      // Write out the beginning...
      writeLog(formatMessage("The pipe contains {0} XML processors.",
                            processors.size()));

      // Write out each of the inputs.
      for (int i=0; i<processors.size(); i++)
      {
         // Each step's log text is cleared after it is written, so a later call shows only new
         // input.
         XmlProcessor p = (XmlProcessor)processors.get(i);
         writeLog(formatMessage("Input for processor {0}:", i));
         writeLog(p.getLogText());
         p.setLogText(""); // clean up the log so we don't write the same again.
      }

      // Write out the output.
      writeLog("Output for the last processor:");
      writeLog(output.getText());
   }

}
