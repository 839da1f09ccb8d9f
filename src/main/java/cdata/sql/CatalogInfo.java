/*
 * Holds one catalog's name and an optional list of extra info strings, which are read through
 * InfoUtilities. Equality and hash code both ignore the case of the name, so catalogs that differ
 * only in case compare equal and hash alike.
 */
package cdata.sql;

import java.util.List;

public final class CatalogInfo implements IExtraInfo {
	private final String catalogName;
	private final List<String> extraInfo;
	
	public CatalogInfo(String catalogName, List<String> extraInfo) {
		this.catalogName = catalogName;
		this.extraInfo = extraInfo;
	}
	
	/**
	 * Wraps each name in a CatalogInfo with no extra info; a null array gives null rather than an
	 * empty array.
	 */
	public static CatalogInfo[] build(String[] names) {
		CatalogInfo[] catalogs = null;
		if (names != null) {
			catalogs = new CatalogInfo[names.length];
			for (int i = 0; i < names.length; i++) {
				catalogs[i] = new CatalogInfo(names[i], null);
			}
		}
		return catalogs;
	}

	public static CatalogInfo[] build(List<String> names) {
		CatalogInfo[] catalogs = null;
		if (names != null) {
			catalogs = new CatalogInfo[names.size()];
			for (int i = 0; i < names.size(); i++) {
				catalogs[i] = new CatalogInfo(names.get(i), null);
			}
		}
		return catalogs;
	}

	public String getCatalogName() {
		return catalogName;
	}

	public String getExtraInfo(String key) {
		return InfoUtilities.getExtraInfo(extraInfo, key);
	}
	
	public String[] listExtraInfoNames() {
		return InfoUtilities.listExtraInfoNames(extraInfo);
	}
	
	/**
	 * The copy shares the same extra info list reference.
	 */
	public CatalogInfo clone() {
		return new CatalogInfo(catalogName, extraInfo);
	}
	
	public boolean equals(Object o) {
		if (o instanceof CatalogInfo) {
			CatalogInfo ci = (CatalogInfo) o;
			return namesEqual(this.getCatalogName(), ci.getCatalogName());
		} else {
			return false;
		}
	}
	
	private boolean namesEqual(String s1, String s2) {
		if (s1 == null) {
			return (s2 == null);
		} else {
			return s1.equalsIgnoreCase(s2);
		}
	}
	
	/**
	 * Folds each char through upper then lower case so the hash agrees with the equalsIgnoreCase
	 * test in equals; for "Ab" it gives 31*97+98 = 3105, and a null name hashes to 0.
	 */
	public int hashCode() {
		int h = 0;
		if (catalogName != null) {
			for (int i = 0; i < catalogName.length(); i++) {
				h = 31 * h + Character.toLowerCase(Character.toUpperCase(catalogName.charAt(i)));
			}
		}
		return h;
	}
}
