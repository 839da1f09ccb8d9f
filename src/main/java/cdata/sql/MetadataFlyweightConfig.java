/*
 * Settings for flyweight handling of metadata: an on switch, profiling, candidate tracking and an
 * ordered list of field-name hints. Values are gathered by the Builder and fixed by build; turning
 * candidate tracking on also turns profiling on. Hints pass through StringUtil2.normalize and are
 * kept once each in the order first added, with a HashSet beside the list rejecting repeats.
 */
package cdata.sql;

import CalvoRio.StringUtil2;

import java.util.ArrayList;
import java.util.HashSet;

public class MetadataFlyweightConfig {

  /** Default configuration with flyweight processing disabled. Use this to disable flyweight processing by default. */
  public static final MetadataFlyweightConfig DISABLED = createBuilder()
      .enabled(false)
      .profilingEnabled(false)
      .candidateTrackingEnabled(false)
      .build();

  private final boolean enabled;
  private final ArrayList<String> internedFieldHints;
  private final boolean profilingEnabled;
  private final boolean candidateTrackingEnabled;

  private MetadataFlyweightConfig(boolean enabled,
      boolean profilingEnabled,
      boolean candidateTrackingEnabled,
      ArrayList<String> internedFieldHints) {
    this.enabled = enabled;
    this.profilingEnabled = profilingEnabled;
    this.candidateTrackingEnabled = candidateTrackingEnabled;
    // With no hints added the builder's list is still null, so an empty list is made here and the
    // getter never returns null.
    this.internedFieldHints = internedFieldHints != null ? internedFieldHints : new ArrayList<>();
  }

  public boolean isEnabled() {
    return enabled;
  }

  public boolean isProfilingEnabled() {
    return profilingEnabled;
  }

  public boolean isCandidateTrackingEnabled() {
    return candidateTrackingEnabled;
  }

  /**
   * Returns the stored list itself rather than a copy.
   */
  public ArrayList<String> getInternedFieldsHints() {
    return internedFieldHints;
  }

  public static Builder createBuilder() {
    return new Builder();
  }

  public static final class Builder {
    private boolean enabled = false;
    private boolean profilingEnabled = false;
    private boolean candidateTrackingEnabled = false;
    private ArrayList<String> internedFieldHints;
    private HashSet<String> internedFieldSet;

    public Builder enabled(boolean enabled) {
      this.enabled = enabled;
      return this;
    }

    public Builder profilingEnabled(boolean profilingEnabled) {
      this.profilingEnabled = profilingEnabled;
      return this;
    }

    public Builder candidateTrackingEnabled(boolean candidateTrackingEnabled) {
      this.candidateTrackingEnabled = candidateTrackingEnabled;
      // Order matters: candidateTrackingEnabled(true) followed by profilingEnabled(false) turns
      // profiling off again, and passing false here leaves profiling as it was.
      if (candidateTrackingEnabled) {
        profilingEnabled = true;
      }
      return this;
    }

    public Builder internedFieldHint(String hint) {
      if (StringUtil2.isNullOrEmpty(hint)) return this;
      if (internedFieldHints == null) {
        internedFieldHints = new ArrayList<>();
        internedFieldSet = new HashSet<>();
      }
      hint = StringUtil2.normalize(hint);
      // Duplicates are judged after normalizing, so two spellings that normalize alike are kept
      // once.
      if (internedFieldSet.contains(hint)) return this;
      internedFieldSet.add(hint);
      internedFieldHints.add(hint);
      return this;
    }

    public MetadataFlyweightConfig build() {
      // The built config holds this builder's hint list itself, not a copy.
      return new MetadataFlyweightConfig(enabled, profilingEnabled, candidateTrackingEnabled, internedFieldHints);
    }
  }
}
