package uk.ac.belveno.vazels.common.proxy;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.ExecutorService;

import org.apache.commons.logging.Log;

public class LogProxy implements InvocationHandler
{
	private final Log log;
	private final ExecutorService executorService;
	
	private LogProxy(final Log log, final ExecutorService executorService)
	{
		this.log = log;
		this.executorService = executorService;
	}
	
	public static Log newInstance(final Log log, final ExecutorService executorService)
	{
		// The proxy implements only the interfaces the concrete logger class declares directly, so
		// interfaces inherited from superclasses are not exposed.
		return (Log)Proxy.newProxyInstance(log.getClass( ).getClassLoader( ), log.getClass( ).getInterfaces( ), new LogProxy(log, executorService));
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
	{
		try
		{
			// Log calls are dropped once the executor service has been shut down.
			final boolean wereEventsDisabled = executorService.isShutdown( );
			// A dropped boolean query such as isDebugEnabled answers false, since it cannot be null.
			final Object result = wereEventsDisabled ? (method.getReturnType( ) == boolean.class ? Boolean.FALSE : null) : method.invoke(log, args);
			// FATAL events should shutdown the executor service.
			if(method.getName().equals("fatal") && !wereEventsDisabled)
			{
				// Uses the raw logger, bypassing this proxy, so the warning is not re-checked
				// against the shutdown state.
				log.warn("Shutting down executor service");
				executorService.shutdownNow( );
			}
			return result;
		}
		catch(InvocationTargetException e)
		{
			throw e.getTargetException( );
		}
	}
	
}
