/*
 * Dynamic proxy over an ExecutorService that wraps each Runnable passed to execute in a
 * RunnableProxy, then forwards every call to the real service.
 */
package uk.ac.belveno.vazels.common.proxy;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.ExecutorService;

public class ExecutorServiceProxy implements InvocationHandler
{
	private static final Class < ? >[] EXECUTOR_SERVICE_INTERFACE = new Class < ? > [ ]{ ExecutorService.class };
	private final ExecutorService executorService;
	
	private ExecutorServiceProxy(final ExecutorService executorService)
	{
		this.executorService = executorService;
	}
	
	public static ExecutorService newInstance(final ExecutorService executorService)
	{
		return (ExecutorService)Proxy.newProxyInstance(executorService.getClass( ).getClassLoader( ), EXECUTOR_SERVICE_INTERFACE, new ExecutorServiceProxy(executorService));
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
	{
		try
		{
			// Only execute is matched by name, so tasks given to submit or invokeAll pass through
			// unwrapped.
			if(method.getName().equals("execute"))
				args[0] = RunnableProxy.newInstance((Runnable)args[0]); // Assumes the argument is the runnable to be executed.
			return method.invoke(executorService, args);
		}
		catch(InvocationTargetException e)
		{
			// Rethrowing the cause makes the proxy throw exactly what the real service threw.
			throw e.getTargetException( );
		}
	}
	
}
