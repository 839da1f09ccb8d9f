/*
 * Hands each ErrorRecord a DriverException walks to a sink, a java.util.function.Consumer.
 */
package CalvoRio;

import cdata.sql.ErrorRecord;

import java.util.function.Consumer;

public class ErrorVisitor {
   private final Consumer<Object> sink;

   @SuppressWarnings("unchecked")
   public ErrorVisitor(Object sink) {
      this.sink = (Consumer<Object>) sink;
   }

   public void visit(ErrorRecord record) {
      sink.accept(record);
   }
}
