package uk.ac.belveno.vazels.api;

import java.util.List;

import uk.ac.belveno.vazels.api.proto.Workload;

/**
 * Adds one workload definition to several cliques at once, naming each clique by a string.
 */
public interface WorkloadService extends Service {
	
	/**
	 * Add workload to the given communication cliques. The communication cliques are specified only by their names.
	 * @param cliques
	 * @param workload
	 */
	boolean addWorkload(List<String> cliques, Workload.WorkloadDefinition workload);

}
