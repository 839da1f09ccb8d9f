/*
 * Keeps string properties in memory, either in named stores shared process-wide by id or in
 * temporary stores that drop their properties on close.
 */
package CalvoRio;

import cdata.sql.ISupportClose;

import java.util.HashMap;

class SessionStore implements SettingsStore, ISupportClose {
	
	/**
	 * Returns the store for id, creating and registering it on first use under the shared lock, so
	 * callers with the same id get one instance; this class never removes a named store from the
	 * map.
	 */
	public static SessionStore getNamed(String id) {
		synchronized (lock) {
			if (instances.containsKey(id)) {
				return instances.get(id);
			}
			SessionStore ss = new SessionStore(false);
			instances.put(id, ss);
			return ss;
		}
	}

	public static SessionStore createTemporary() {
		return new SessionStore(true);
	}

	@Override
	public boolean isSupported(String name) throws Exception {
		return true;
	}

	/**
	 * A missing key and a key stored with a null value both yield null.
	 */
	@Override
	public String getProperty(String propertyName) throws Exception {
		if (properties.containsKey(propertyName)) {
			return properties.get(propertyName);
		}
		return null;
	}

	@Override
	public void setOption(String key, int value) throws Exception {
	}

	@Override
	public void setProperty(String key, String value) throws Exception {
		properties.put(key, value);		
	}

	@Override
	public void clearProperty(String key) throws Exception {
	}

	@Override
	public void close() throws Exception {
		if (temporary) {
			properties.clear();
		}
	}

	private SessionStore(boolean temporary) {
		this.temporary = temporary;
	}

	private static final Object lock = new Object();
	private static final HashMap<String, SessionStore> instances = new HashMap<String, SessionStore>();

	private HashMap<String, String> properties = new HashMap<String, String>();
	private boolean temporary = false;
}
