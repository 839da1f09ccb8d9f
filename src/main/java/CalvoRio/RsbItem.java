package CalvoRio;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

public class RsbItem {

	private HashMap attributes = new HashMap();

	//namespaces tried in order when an attribute name without a namespace is not found
	private Vector namespaces = null;

	private boolean caseSensitive = false;

	public RsbItem(boolean caseSensitive) {
		this.caseSensitive = caseSensitive;
	}

	//defensive copy
	public static RsbItem copyOf(RsbItem item) throws EvaluationException {

		if (item == null) {
			return null;
		}

		RsbItem copy = new RsbItem(item.isCaseSensitive());

		Enumeration attrNames = AttributeUtil.keys(item.attributes);
		while (attrNames.hasMoreElements()) {
			String curr = (String)attrNames.nextElement();

			//the values vector will always be defensively copied here
			copy.putValues(curr, new Vector((Vector)item.attributes.get(curr)));
		}

		return copy;
	}

	public void merge(RsbItem other) throws EvaluationException {

		if (other == null) {
			return;
		}

		Enumeration attrNames = AttributeUtil.keys(other.attributes);

		while (attrNames.hasMoreElements()) {

			String attrName = (String)attrNames.nextElement();

			//the values vector will always be defensively copied here
			Vector values = new Vector((Vector)other.attributes.get(attrName));

			//if we can fit them as is
			if (other.isCaseSensitive() == this.isCaseSensitive()) {
				this.putValues(attrName, values);
			} else {
				//otherwise we must use the delimiters
				for (int i = 0; i < values.size(); i++) {
					setValue(attrName + "#" + (i+1), (String)values.elementAt(i), true);
				}
			}
		}
	}

	public boolean isCaseSensitive() {
		return caseSensitive;
	}

	public void setCaseSensitive(boolean isCasesensitive) throws EvaluationException {

		//an item that already has attributes cannot be made case-insensitive
		if (!isCasesensitive && attributes.size() > 0) {
			throw new EvaluationException("RSBItem", "An item that already has attributes cannot be changed from case-sensitive to case-insensitive.");
		}

		caseSensitive = isCasesensitive;
	}

	public HashMap getAttributes() {
		return this.attributes;
	}

	public void setAttributes(HashMap attrs) {
		this.attributes = attrs;
	}

	public Vector getNamespaces() {
		if (namespaces == null) {
			namespaces = new Vector();
		}

		return namespaces;
	}

	public void setNamespaces(Vector namespaces) {
		this.namespaces = namespaces;
	}

	public void collectMatching(AttributeSpec spec, HashMap collect, boolean isCaseSensitive) {

		Enumeration attrNames = AttributeUtil.keys(this.attributes);

		while (attrNames.hasMoreElements()) {
			int flags = 0;
			boolean hasNamespace = false;
			boolean hasName = false;

			//grab the next attribute name
			String attrName = (String)attrNames.nextElement();

			String ns = "";
			String name = "";

			int nsDelim = attrName.indexOf(':');

			//a ':' that comes after an '@' is not a namespace delimiter
			if (nsDelim != -1) {
				int nameDelim = attrName.indexOf('@');
				if (nameDelim >= 0) {

					if (nsDelim > nameDelim) {
						nsDelim = -1;
					}
				}
			}

			if (nsDelim != -1) {
				ns = attrName.substring(0, nsDelim);
				name = attrName.substring(nsDelim + 1);
			} else {
				name = attrName;
			}

			if (spec.namespace != null) {
				//the namespace is matched as a pattern
				if (PatternMatcher.matches(ns, spec.namespace)) {
					hasNamespace = true;
				}
			} else {

				//if there is no namespace, an empty namespace matches
				if (ns.equals("")) {
					hasNamespace = true;
				}

				//the special name * matches regardless of namespace
				if (FeatureFlags.isEnabled(5)) {
					if (spec.name.equals("*")) {
						hasNamespace = true;
					}

				}
			}

			//for the name, if it is not meta it must match exactly
			if (spec.name != null) {
				if (spec.isMeta) {
					//the name is matched as a pattern
					if (PatternMatcher.matches(name, spec.name)) {
						hasName = true;
					}
				} else {
					if (spec.name.equals(name)) {
						hasName = true;
					}
				}
			}

			if ((hasNamespace) && (hasName)) {
				Vector values = (Vector)attributes.get(attrName);
				//open-ended multi-valued specs collect each value as xxx#1, xxx#2, ...
				if ((spec.multiValued) && (spec.maxValues == -1)) {

					for (int i = 0; i < values.size(); i++) {
						collect.put(attrName + "#" + (i+1), "");
					}
				} else {
					collect.put(attrName, "");
				}
			}
		}
	}

	public Vector getValues(String attrName) {
		Vector values = (Vector)attributes.get(attrName);

		//if nothing was found without a namespace, try the namespaces if there are any
		if (values == null && namespaces != null && attrName.indexOf(':') == -1) {

			//try every namespace until one is hit
			for (int i = 0; i < namespaces.size(); i++) {
				String currNamespace = (String)namespaces.elementAt(i);
				values = (Vector)attributes.get(currNamespace + ":" + attrName);

				if (values != null) {
					break;
				}
			}
		}

		return values;
	}

	public Object getValue(String attrName, int multiValueIndex) throws EvaluationException {

		//retrieve the values - note these take into account
		//the namespaces when found with no namespace
		Vector values = getValues(attrName);

		if (values == null) {
			return null;
		}

		//a negative index is only allowed when there is at most one value
		if (values.size() > 1 && multiValueIndex < 0) {
			throw new EvaluationException("rsb:item", "More than one value is available for the attribute '" + attrName + "'. Please be explicit by using a name of the form attrname#1.");
		}

		if (multiValueIndex < 0) {
			multiValueIndex = 0;
		}

		Object returnVal = null;

		if (multiValueIndex < values.size()) {
			returnVal = values.get(multiValueIndex);
		}

		return returnVal;
	}

	public boolean setValue(String name, String value, boolean ignoreInvalid) throws EvaluationException {

		AttributeSpec spec = AttributeUtil.findSpec(name, isCaseSensitive());

		if (spec == null) {
			if (ignoreInvalid) {
				return false;
			} else {
				throw new EvaluationException("rsb:item", "Invalid attribute name: '" + name + "'.");
			}
		}

		if (spec.isMeta) {
			if (ignoreInvalid) {
				return false;
			} else {
				throw new EvaluationException("rsb:item", "Attribute '" + name + "' is a meta attribute used to find the number of values available. It cannot be set.");
			}
		}

		Vector values;
		String attrName = spec.storageKey;

		//a multi valued attribute may be set at a specific position - xxx#3 for example.
		if (spec.multiValued) {
			values = (Vector)attributes.get(attrName);

			if (values == null) {
				//do not create a vector for an attribute that isn't there if we are only deleting. instead we simply skip.
				if (value == null) {
					return false;
				} else {
					values = new Vector();
				}
			}

			//the value can be null if we are removing the value
			//in which case we have to remove what is already there
			if (value != null) {

				if (spec.maxValues == -1) {
					//if the index is -1, that means open ended vector
					values.add(value);
				} else {
					if (spec.maxValues > 32768) {
						if (ignoreInvalid) {
							return false;
						} else {
							throw new EvaluationException("rsb:item", "An attribute cannot hold more than 32768 values.");
						}
					}

					//if the index is beyond the size, we have to add blank strings until
					//we can fill in that value
					for (int j = values.size(); j < spec.maxValues; j++) {
						values.insertElementAt("", values.size());
					}

					values.setElementAt(value, spec.maxValues - 1);
				}

				this.attributes.put(attrName, values);
			} else {
				//changing the value to nothing
				if ((values.size() >= spec.maxValues) && (spec.maxValues > 0)) {
					values.removeElementAt(spec.maxValues - 1);

					//if the vector is empty, get rid of it
					if (values.size() == 0) {
						attributes.remove(attrName);
					}
				}
			}
		} else {
			//ignore the index, just replace the value
			replaceValue(attrName, value);
		}

		return true;
	}	

	public void replaceValue(String attrName, String value) {

		if (value != null) {
			Vector values = new Vector();
			values.insertElementAt(value, 0);

			this.attributes.put(attrName, values);
		} else {
			this.attributes.remove(attrName);
		}
	}

	public void putValues(String attrName, Vector values) {

		if (values != null) {
			this.attributes.put(attrName, values);
		} else {
			this.attributes.remove(attrName);
		}
	}

	public void addValue(String attrName, String value) throws EvaluationException {

		//a null value adds nothing
		if (value == null) {
			return;
		}

		AttributeSpec spec = AttributeUtil.findSpec(attrName, isCaseSensitive());

		if (spec == null) {
			throw new EvaluationException("rsb:item", "Invalid attribute name: '" + attrName + "'.");
		}

		if ((spec.isMeta) || (spec.multiValued)) {
			throw new EvaluationException("rsb:item", "Attribute '" + attrName + "' is a meta attribute used to find the number of values available. It cannot be set.");
		}
		String storageKey = spec.storageKey;
		Vector values = (Vector)attributes.get(storageKey);

		if (values == null) {
			values = new Vector();
		}

		values.add(value);

		this.attributes.put(storageKey, values);
	}

	public void appendValue(String attrName, String value) {

		if (value != null) {
			Vector values = (Vector)attributes.get(attrName);

			if (values == null) {
				values = new Vector();
			}

			values.add(value);

			this.attributes.put(attrName, values);
		}
	}

	//when the values passed in are null, that means remove all
	//when it is not null, that means remove only those
	public void removeAttributes(Vector attrsToRemove) throws EvaluationException {

		if (attrsToRemove == null) {
			attributes = new HashMap();
		} else {
			for (int i = 0; i < attrsToRemove.size(); i++) {
				attributes.remove(attrsToRemove.elementAt(i));
			}
		}
	}

	@Override
	public String toString() {

		StringBuffer buff = new StringBuffer();

		Enumeration attrNames = AttributeUtil.keys(attributes);
		while (attrNames.hasMoreElements()) {
			String curr = (String)attrNames.nextElement();
			buff.append(curr).append("=");

			Vector values = getValues(curr);
			for (int i = 0; i < values.size(); i++) {
				buff.append((String)values.get(i));
				if (i != (values.size() - 1)) {
					buff.append(", ");
				}
			}

			buff.append(" \r\n");
		}

		return buff.toString();
	}
}
