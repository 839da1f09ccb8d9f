/*
 * Helpers for extra info stored as a flat list of alternating key and value strings, plus
 * conversion of ColumnInfo objects to MetaInfo and packing of column flags into a byte. Key
 * matching ignores case and skips null keys, and getExtraInfo also accepts a stored key written as
 * OTHER: plus the requested name. createExtraInfo copies a base list and layers a Hashtable on it,
 * replacing the values of keys already present and appending new pairs; ExtraInfo uses it to build
 * its override list.
 */
package cdata.sql;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class InfoUtilities {
  /**
   * Stored keys of the form OTHER: plus a name also answer lookups for the bare name; the prefix
   * is matched ignoring case.
   */
  private static final String OTHER_PREFIX = "OTHER:";
  private static final int OTHER_PREFIX_LENGTH = OTHER_PREFIX.length();
  public static final String[] EMPTY_INFO_NAMES = new String[0];

  /**
   * Returns null when base is null and ovr is null or empty; otherwise a new list that leaves base
   * untouched.
   */
  public static List<String> createExtraInfo(List<String> base, Hashtable ovr) {
    boolean hasBase = base != null && base.size() > 0;
    List<String> retval = null;

    /*
     * Override info takes precedence, so walk this afterwards
     */
    if (base != null) {
      int baseSize = base.size();
      retval = new ArrayList<>(baseSize); // size will expand as needed
      for (int i = 0; i < baseSize; ++i)
        retval.add(base.get(i));
    }

    if (ovr != null && ovr.size() > 0) {
      if (base == null)
        retval = new ArrayList<>(ovr.size() * 2); // flat array, so twice as many slots
      // Hashtable enumeration order is unspecified, so appended pairs arrive in no set order.
      Enumeration keys = ovr.keys();
      String key, value;
      while (keys.hasMoreElements()) {
        key = (String) keys.nextElement();
        value = (String) ovr.get(key);
        if (hasBase) {
          // Matching keys keep their stored spelling and only the value changes: base [Size,10]
          // with {size=20} gives [Size,20].
          int i = indexOfExact(retval, retval.size(), key, key.length());
          if (i > -1) {
            retval.set(i + 1, value);
            continue;
          }
        }
        // key not found in base or !hasBase
        retval.add(key);
        retval.add(value);
      }
    }

    return retval;
  }

  public static String getExtraInfo(List<String> source, String key) {
    if (source == null || key == null)
      return null;
    int i = indexOfKey(source, key);
    if (i > -1)
      return source.get(i + 1);
    return null;
  }

  public static List<String> getExtraInfo(ColumnInfo colInfo) {
    if (colInfo == null)
      return null;
    return colInfo.getFlatExtraInfo();
  }

  /**
   * Create a list of key names found in the supplied <code>extraInfo</code>. If the supplied list-based collection is null
   * then the returned array will be empty. 
   *
   * @param extraInfo null or a flat list of key/value pairs.
   */
  public static String[] listExtraInfoNames(List<String> extraInfo) {
    String[] retval = null;
    if (extraInfo != null) {
      // Keys sit at even indices, so [A,1,B,2] yields [A,B].
      retval = new String[extraInfo.size() / 2];
      for (int i = 0; i < extraInfo.size(); i += 2)
        retval[i / 2] = extraInfo.get(i);
    }
    return retval == null ? EMPTY_INFO_NAMES : retval;
  }

  public static List<String> cloneExtraInfo(IExtraInfo source) {
    // Values come from the source's own lookup, so for an ExtraInfo each name gets the override
    // value when one exists.
    String[] allKeys = source.listExtraInfoNames();
    List<String> destination = new ArrayList<>(allKeys.length * 2);
    for (String key : allKeys) {
      destination.add(key);
      destination.add(source.getExtraInfo(key));
    }
    return destination;
  }

  public static byte buildColumnFlags(boolean isDbGuaranteed, boolean isOwnedByDB, boolean isHidden,
      boolean isNullable,
      boolean isReadOnly, boolean isKey, boolean isAutoIncrement) {
    // Example: a nullable key column gives 2|8 = 10; all seven flags give 0x7F, which still fits
    // in a byte.
    byte retval = 0;
    // one bit per column property
    if (isHidden)
      retval |= 1;
    if (isNullable)
      retval |= 2;
    if (isReadOnly)
      retval |= 4;
    if (isKey)
      retval |= 8;
    if (isAutoIncrement)
      retval |= 0x10;
    if (isDbGuaranteed)
      retval |= 0x20;
    if (isOwnedByDB)
      retval |= 0x40;
    return retval;
  }

  /**
   * Entries that are already MetaInfo are reused as is; others are wrapped with aliases equal to
   * their table and column names.
   */
  public static MetaInfo[] convertToMetaInfos(ColumnInfo[] metadata) {
    if (metadata == null)
      return new MetaInfo[0];
    MetaInfo[] retval = new MetaInfo[metadata.length];
    for (int i = 0; i < metadata.length; ++i) {
      if (metadata[i] instanceof MetaInfo) {
        retval[i] = (MetaInfo) metadata[i];
      } else {
        retval[i] = MetaInfo.createFrom(metadata[i].getOrdinal(), metadata[i].getTableName(),
            metadata[i].getTableName(), metadata[i].getColumnName(), metadata[i].getColumnName(),
            metadata[i]);
      }
    }
    return retval;
  }

  public static MetaInfo convertToMetaInfo(ColumnInfo info) {
    if (info == null)
      return null;
    if (info instanceof MetaInfo) {
      return (MetaInfo) info;
    } else {
      return MetaInfo.createFrom(info.getOrdinal(), info.getTableName(), info.getTableName(),
          info.getColumnName(), info.getColumnName(), info);
    }
  }

  /**
   * Tries an exact case-insensitive match first, then a stored key of OTHER: plus the name: Foo
   * finds other:foo, whose length 9 equals 6 plus 3.
   */
  private static int indexOfKey(List<String> source, String key) {
    int size = source.size();
    int keyLen = key.length();
    int i = indexOfExact(source, size, key, keyLen);
    if (i != -1)
      return i;

    /*
     * If supplied key name has an 'OTHER:' prefix, then there is no point in
     * looking for a second OTHER: prefix in the source list.
     */
    if (keyLen > OTHER_PREFIX_LENGTH && key.regionMatches(true, 0,
        OTHER_PREFIX, 0, OTHER_PREFIX_LENGTH))
      return -1;

    String leftStr;
    int leftStrLen;
    int fullLen = OTHER_PREFIX_LENGTH + keyLen;
    for (i = 0; i < size; i += 2) {
      leftStr = source.get(i);
      if (leftStr == null)
        continue;
      leftStrLen = leftStr.length();
      if (fullLen == leftStrLen && leftStr.regionMatches(true, 0,
          OTHER_PREFIX, 0, OTHER_PREFIX_LENGTH)
          && leftStr.regionMatches(true, OTHER_PREFIX_LENGTH, key, 0, keyLen))
        return i;
    }
    return -1;
  }

  /**
   * Scans only the even-indexed keys below sourceSize and returns the key's index, with its value
   * at the next index; the length test rejects most keys before equalsIgnoreCase.
   */
  public static int indexOfExact(List<String> source, int sourceSize, String key, int keyLen) {
    int i;
    String leftStr;
    for (i = 0; i < sourceSize; i += 2) {
      leftStr = source.get(i);
      if (leftStr == null)
        continue;
      if (keyLen == leftStr.length() && key.equalsIgnoreCase(leftStr))
        return i;
    }
    return -1;
  }
}
