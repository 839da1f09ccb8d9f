package CalvoRio;

import java.util.ArrayList;
import java.util.List;

/**
 * The commands of one sync element of an updategram, in document order; they succeed or fail
 * together.
 */
public class SyncBlock {
  private final List<UpdategramCommand> commands = new ArrayList<>();

  void addCommand(UpdategramCommand command) {
    this.commands.add(command);
  }

  public int getCommandCount() {
    return this.commands.size();
  }

  public UpdategramCommand getCommand(int index) {
    return this.commands.get(index);
  }
}
