/*
 * Holds the mutable state of one parsed item: several boolean flags, a position, a depth and four
 * text fields. The text fields live in RecordBuffer instances that are created once per object and
 * reused. Setters overwrite them through setString, and getters build a new String with asString
 * on each call. The constructor calls reset, so a new object and a reset one start the same: flags
 * false, numbers zero and text empty. One instance can therefore be reused across items by calling
 * reset between them.
 */
package CalvoRio;

public class ParseState implements Cloneable
{
  private RecordBuffer name = new RecordBuffer();
  private boolean enabled;
  private boolean locked;
  private boolean hidden;
  private boolean selected;
  private int position;
  private RecordBuffer prefix = new RecordBuffer();
  private RecordBuffer suffix = new RecordBuffer();
  private int depth;
  private boolean valid;
  private RecordBuffer comment = new RecordBuffer();

  public ParseState()
  {
    reset();
  }

  /**
   * Clears the existing buffers in place rather than replacing them, so each field keeps the same
   * RecordBuffer object for the life of the instance.
   */
  public void reset() {
    this.enabled = false;
    this.locked = false;
    this.hidden = false;
    this.selected = false;
    this.position = 0;
    this.depth = 0;
    this.valid = false;
    this.name.clear();
    this.prefix.clear();
    this.suffix.clear();
    this.comment.clear();
  }

  public String getName() {
    return this.name.asString();
  }
  public void setName(String text) {
    this.name.setString(text);
  }

  public boolean isEnabled() {
    return this.enabled;
  }
  public void setEnabled(boolean flag) {
    this.enabled = flag;
  }

  public boolean isLocked() {
    return this.locked;
  }
  public void setLocked(boolean flag) {
    this.locked = flag;
  }

  public boolean isHidden() {
    return this.hidden;
  }
  public void setHidden(boolean flag) {
    this.hidden = flag;
  }

  public boolean isSelected() {
    return this.selected;
  }
  public void setSelected(boolean flag) {
    this.selected = flag;
  }

  public int getPosition() {
    return this.position;
  }
  public void setPosition(int index) {
    this.position = index;
  }

  public String getPrefix() {
    return this.prefix.asString();
  }
  public void setPrefix(String text) {
    this.prefix.setString(text);
  }

  public String getSuffix() {
    return this.suffix.asString();
  }
  public void setSuffix(String text) {
    this.suffix.setString(text);
  }

  public int getDepth() {
    return this.depth;
  }
  public void setDepth(int index) {
    this.depth = index;
  }

  public boolean isValid() {
    return this.valid;
  }
  public void setValid(boolean flag) {
    this.valid = flag;
  }

  public String getComment() {
    return this.comment.asString();
  }
  public void setComment(String text) {
    this.comment.setString(text);
  }

  public Object clone()
    throws CloneNotSupportedException
  {
    ParseState copy = (ParseState) super.clone();
    copy.name = copyOf(this.name);
    copy.prefix = copyOf(this.prefix);
    copy.suffix = copyOf(this.suffix);
    copy.comment = copyOf(this.comment);
    return copy;
  }

  private static RecordBuffer copyOf(RecordBuffer source)
  {
    RecordBuffer copy = new RecordBuffer();
    copy.setString(source.asString());
    return copy;
  }
}
