/*
 * Builds a query solver from a query, or throws UnsolvableQueryException when it cannot.
 */
package uk.ac.belveno.vazels.query.solver;

import uk.ac.belveno.vazels.api.exceptions.UnsolvableQueryException;
import uk.ac.belveno.vazels.api.proto.Workload.Query;

public interface QuerySolverFactory {
	QuerySolver createQuerySolver(Query query) throws UnsolvableQueryException;
}
