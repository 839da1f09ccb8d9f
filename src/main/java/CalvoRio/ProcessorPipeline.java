package CalvoRio;

/**
 * A chain of XML steps: a step hands its result to setStepInput under its own index, and the
 * pipeline passes it to the next step or, from the last, to its output.
 */
interface ProcessorPipeline {
   void clear();

   void setStepInput(int nr, String input);

   void clearStep(int nr);
}
