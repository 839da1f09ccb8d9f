/*
 * Holds extra column info as two flat lists of alternating key and value strings: a base layer and
 * an override layer that wins for any key both share. Lookups check the override list first,
 * toFlatList merges the layers, and mergeWith layers a Hashtable on top, returning a new instance
 * or this one when nothing changes.
 */
package cdata.sql;

import CalvoRio.StringUtil2;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

public final class ExtraInfo implements IExtraInfo {

  /**
   * of returns this shared instance when both inputs are null or empty.
   */
  public static final ExtraInfo EMPTY = new ExtraInfo((List<String>)null, null);
  private final List<String> baseInfo;
  private final List<String> overrideInfo;

  private ExtraInfo(List<String> base, List<String> override) {
    baseInfo = base;
    overrideInfo = override;
  }

  public static ExtraInfo of(List<String> base, List<String> override) {
    // Empty lists are stored as null; non-empty ones are kept by reference, not copied.
    base = (base == null || base.isEmpty()) ? null : base;
    override = (override == null || override.isEmpty()) ? null : override;
    return (base == null && override == null) ? EMPTY : new ExtraInfo(base, override);
  }

  public static ExtraInfo fromList(List<String> overrideinfo) {
    // Copies the caller's list first, so later changes to it do not reach this instance.
    return of(null, (overrideinfo == null ? null : new ArrayList<>(overrideinfo)));
  }

  @Override
  public String getExtraInfo(String key) {
    // A null here, from a missing key or a key mapped to null, falls back to the base list.
    String retval = InfoUtilities.getExtraInfo(overrideInfo, key);
    if (retval != null)
      return retval;
    return InfoUtilities.getExtraInfo(baseInfo, key);
  }

  @Override
  public String[] listExtraInfoNames() {
    return InfoUtilities.listExtraInfoNames(toFlatList());
  }

  public List<String> toFlatList() {
    if (baseInfo == null || baseInfo.isEmpty())
      return overrideInfo == null ? new ArrayList<>() : overrideInfo;

    int baseSize = baseInfo.size();
    int overrideSize = (overrideInfo == null ? 0 : overrideInfo.size());
    List<String> retval = new ArrayList<>(baseSize + overrideSize);

    String baseKey;
    for (int i = 0; i < baseSize; i += 2) {
      baseKey = baseInfo.get(i);
      // Keeps a base pair unless the override list has the same key, ignoring case; base [A,1,B,2]
      // with override [b,3] gives [A,1,b,3].
      if (baseKey == null || overrideSize <= 0 || InfoUtilities.indexOfExact(overrideInfo, overrideSize, baseKey, baseKey.length()) <= -1) {
        retval.add(baseKey);
        retval.add(baseInfo.get(i + 1));
      }
    }
    for (int i = 0; i < overrideSize; ++i) {
      retval.add(overrideInfo.get(i));
    }
    return retval;
  }

  public ExtraInfo mergeWith(Hashtable overrideinfo) {
    if (overrideinfo == null || overrideinfo.isEmpty())
      return this;
    // The caller's table is copied only when the first redundant key must be removed, so the input
    // is never changed.
    Hashtable dedupedOverrideInfo = overrideinfo;

    /*
     * Override info will take precedence over base one 
     */
    if (baseInfo != null) {
      Set keys = overrideinfo.keySet();
      int baseSize = baseInfo.size();
      for (Object baseKey2 : keys) {
        String key = (String) baseKey2;
        int i = InfoUtilities.indexOfExact(baseInfo, baseSize, key, key.length());
        if (i < 0)
          continue;
        String virtualValue = (String) overrideinfo.get(baseKey2);
        // A pair whose value matches the base value adds nothing and is dropped; base [Size,10]
        // with {Size=10, Scale=2} leaves {Scale=2}.
        if (StringUtil2.areEqual(baseInfo.get(i + 1), virtualValue)) {
          if (dedupedOverrideInfo == overrideinfo) {
            dedupedOverrideInfo = new Hashtable(overrideinfo);
          }
          dedupedOverrideInfo.remove(baseKey2);
        }
      }
    }
    if (dedupedOverrideInfo.isEmpty())
      return this;
    List<String> newOverrideInfo = InfoUtilities.createExtraInfo(overrideInfo, dedupedOverrideInfo);
    return ExtraInfo.of(baseInfo, newOverrideInfo);
  }

  public boolean isEmpty() {
    return (baseInfo == null || baseInfo.isEmpty())
           && (overrideInfo == null || overrideInfo.isEmpty());
  }

  /**
   * With no source, an override-only instance is built; a null or empty table makes
   * createExtraInfo return null, which ends in EMPTY.
   */
  public static ExtraInfo merge(ExtraInfo srci, Hashtable virtualExtraInfo) {
    if (srci != null)
      return srci.mergeWith(virtualExtraInfo);
    else
      return fromList(InfoUtilities.createExtraInfo(null, virtualExtraInfo));
  }

  /**
   * Useful no-null function as client can't assume srci is non-null
   */
  public static String getExtraInfo(ExtraInfo srci, String key) {
    return srci == null ? null : srci.getExtraInfo(key);
  }

  /**
   * Useful no-null function as client can't assume srci is non-null
   */
  public static String[] listExtraInfoNames(ExtraInfo srci) {
    return srci == null ? InfoUtilities.EMPTY_INFO_NAMES : srci.listExtraInfoNames();
  }
}
