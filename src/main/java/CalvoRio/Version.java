package CalvoRio;

/**
 * Value type encapsulating a semantic version (X.Y, X.Y.Z, or X.Y.Z.W).
 */
public class Version implements Comparable {
  /**
   * Two to four dot-separated numeric parts. Patch and build are optional, but build can only
   * appear after patch.
   */
  private static final String VERSION_PATTERN = "^(\\d+)\\.(\\d+)(?:\\.(\\d+))?(?:\\.(\\d+))?$";
  /**
   * Major version.
   */
  public final int major;

  /**
   * Minor version.
   */
  public final int minor;

  /**
   * Patch version (&ge; (&minus;1)).
   */
  public final int patch;

  /**
   * Build number (&ge; (&minus;1)).
   */
  public final int build;

  /**
   * Initializes a new instance of the {@link Version} class.
   *
   * @param major Major version.
   * @param minor Minor version.
   * @param patch Patch version.
   * @param build Build number.
   */
  public Version(int major, int minor, int patch, int build) {
    this.major = major;
    this.minor = minor;
    this.patch = patch;
    this.build = build;
  }

  /**
   * Gets the major version.
   *
   * @return Major version.
   */
  public int getMajor() {
    return major;
  }

  /**
   * Gets the minor version.
   *
   * @return Minor version.
   */
  public int getMinor() {
    return minor;
  }

  /**
   * Gets the patch version.
   *
   * @return Patch version (possibly, &minus;1).
   */
  public int getPatch() {
    return patch;
  }

  /**
   * Gets the build number.
   *
   * @return Build number (possibly, &minus;1).
   */
  public int getBuild() {
    return build;
  }

  /**
   * Compares this version to another to determine ordering.
   *
   * @param other Other version.
   * @return Less than zero if this version compares less than other; zero if
   * this version compares equal to other; and greater than zero if this
   * version compares greater than other.
   */
  public int compareVersion(Version other) {
    if(major != other.major) {
      return major > other.major ? 1 : -1;
    }

    if(minor != other.minor) {
      return minor > other.minor ? 1 : -1;
    }

    // An unset part is -1, so it sorts before 0. For example, "1.2" sorts before "1.2.0".
    if(patch != other.patch) {
      return patch > other.patch ? 1 : -1;
    }

    if(build != other.build) {
      return build > other.build ? 1 : -1;
    }

    return 0;
  }

  /**
   * Parses the specified input string representing a semantic version.
   *
   * @param input Input string.
   * @return An {@link Version} instance; <code>null</code> if the input string
   * is invalid.
   */
  public static Version parse(String input) {
    // Null or empty input, a pattern mismatch or a number too large for int all yield null, never
    // an exception.
    if(StringUtil2.isNullOrEmpty(input)) {
      return null;
    }

    try {
      RegexPattern regex = new RegexPattern(VERSION_PATTERN, 2);
      if(!regex.isMatch(input)) {
        return null;
      }

      RegexMatch match = regex.match(input);
      String majorValue = match.group(1);
      String minorValue = match.group(2);
      String patchValue = match.group(3);
      String buildValue = match.group(4);

      if(StringUtil2.isNullOrEmpty(majorValue) || StringUtil2.isNullOrEmpty(minorValue)) {
        return null;
      }

      int major = Integer.parseInt(majorValue);
      int minor = Integer.parseInt(minorValue);
      // Absent patch or build parts become -1, so "1.2" parses to 1, 2, -1, -1.
      int patch = StringUtil2.toInt(patchValue, -1);
      int build = StringUtil2.toInt(buildValue, -1);
      return new Version(major, minor, patch, build);
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * Returns the version as text, omitting patch and build numbers that are
   * not set.
   *
   * @return a string representation of the version.
   */
  @Override
  public String toString() {
    StringBuilder result = new StringBuilder();
    result.append(major).append(".").append(minor);
    // Only parts that are set are printed, so parsing "1.2" and printing it gives "1.2" again.
    if(patch > -1) {
      result.append(".").append(patch);
    }
    if(build > -1) {
      result.append(".").append(build);
    }
    return result.toString();
  }

  /**
   * Compares this object with the specified object for order. Returns a
   * negative integer, zero, or a positive integer as this object is less than,
   * equal to, or greater than the specified object.
   *
   * @param o the Object to be compared.
   * @return a negative integer, zero, or a positive integer as this object is
   * less than, equal to, or greater than the specified object.
   * @throws ClassCastException if the specified object's type prevents it from
   * being compared to this Object.
   */
  @Override
  public int compareTo(Object o) {
    // A non-Version argument throws ClassCastException, and null throws NullPointerException.
    Version other = (Version) o;
    return compareVersion(other);
  }
}
