/*
 * Identifies a declared entity by its kind, given as a class, and by its name, so the same name
 * used for different kinds never clashes in the graph. equals and hashCode compare both fields,
 * accept nulls, and require the same runtime class.
 */
package uk.ac.belveno.vazels.workload.check.depend;

import java.text.MessageFormat;

public class DependencyKey {

	private final Class<?> entityClass;
	private final String entityName;

	public DependencyKey(Class<?> entityClass, String entityName) {
		this.entityClass = entityClass;
		this.entityName = entityName;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((entityClass == null) ? 0 : entityClass.hashCode());
		result = prime * result
				+ ((entityName == null) ? 0 : entityName.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		DependencyKey other = (DependencyKey) obj;
		if (entityClass == null) {
			if (other.entityClass != null)
				return false;
		} else if (!entityClass.equals(other.entityClass))
			return false;
		if (entityName == null) {
			if (other.entityName != null)
				return false;
		} else if (!entityName.equals(other.entityName))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return MessageFormat.format("{0} {1}", entityClass.getSimpleName(),
				entityName);
	}

}
