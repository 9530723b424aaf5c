/*
 * Exception declared by service calls such as asyncInvoke and startExecution.
 */
package uk.ac.belveno.vazels.api.exceptions;

public class ServiceNotRunningException extends VazelAPIException {
	private static final long serialVersionUID = -4022509593626623052L;
}
