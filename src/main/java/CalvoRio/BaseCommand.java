/*
 * Abstract base for commands: subclasses implement execute and can read the context, name and
 * description that the setters store.
 */
package CalvoRio;

abstract class BaseCommand {
   protected CommandContext context;
   protected String name;
   protected String description;

   public abstract CommandResult execute() throws Exception;

   public void setContext(CommandContext context) {
      this.context = context;
   }

   public void setName(String name) {
      this.name = name;
   }

   public void setDescription(String description) {
      this.description = description;
   }
}
