/*
 * Checks a workload's parametrizer declarations by loading each declared class by name and calling
 * its public no-argument constructor, adding one error message for each declaration that fails.
 * Instances that succeed are staged in a pending map keyed by reference name. commitLast then
 * copies them into the shared pool. add must run before commitLast, and each add discards whatever
 * the previous call staged.
 */
package uk.ac.belveno.vazels.workload.check.parametrizer;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import uk.ac.belveno.vazels.api.custom.Parametrizer;
import uk.ac.belveno.vazels.api.proto.Workload;
import uk.ac.belveno.vazels.api.proto.Workload.WorkloadDefinition;
import uk.ac.belveno.vazels.workload.check.ConsistencyRule;
import uk.ac.belveno.vazels.workload.pool.Pool;

public class InstantiatableParametrizerRule implements ConsistencyRule {

	private final Pool<Parametrizer> parametrizerPool;

	public InstantiatableParametrizerRule(Pool<Parametrizer> parametrizerPool) {
		this.parametrizerPool = parametrizerPool;
	}

	/**
	 * Staged instances from the latest add; a reference name declared twice keeps only the
	 * instance created last.
	 */
	private final Map<String, Parametrizer> pending = new HashMap<>();

	@Override
	public boolean add(List<String> errors, WorkloadDefinition workload) {
		// Cleared first so a commit never publishes instances left over from an earlier workload.
		pending.clear();
		boolean success = true;
		for (final Workload.Parametrizer parametrizerDefinition : workload.getParametrizerList()) {
			final String referenceName = parametrizerDefinition.getReferenceName();
			final String className = parametrizerDefinition.getJavaClass();
			try {
				final Parametrizer instance = (Parametrizer) Class
						.forName(className)
						.getConstructor()
						.newInstance();
				pending.put(referenceName, instance);
			} catch (final ClassCastException e) {
				errors.add(MessageFormat.format(
						"Class {0} of declared parametrizer {1} does not implement interface {2}.",
						className, referenceName, Parametrizer.class.getName()));
				success = false;
			} catch (final ClassNotFoundException e) {
				errors.add(MessageFormat.format(
						"Class {0} of declared parametrizer {1} could not be found - did you add it to classpath?",
						className, referenceName));
				success = false;
			} catch (final Exception e) {
				errors.add(MessageFormat.format(
						"Class {0} of declared parametrizer {1} could not be instantiated - does it have public no arguments constructor?",
						className, referenceName));
				success = false;
			}
		}
		return success;
	}

	@Override
	public void commitLast() {
		// Publishes every instance staged by the last add, including those from a call that
		// returned false because some other declaration failed.
		for (final Entry<String, Parametrizer> entry: pending.entrySet()) {
			parametrizerPool.add(entry.getKey(), entry.getValue());
		}
	}

}
