// Platform stand-in: entity type; a name and the properties set.
package kd.bos.dataentity.entity;

import java.util.LinkedHashSet;
import java.util.Set;

public class DynamicObjectType {
	private final String name;
	private final Set<String> properties = new LinkedHashSet<>();

	public DynamicObjectType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public Set<String> getProperties() {
		return properties;
	}
}
