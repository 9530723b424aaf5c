package uk.ac.belveno.vazels.common.proxy;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.text.MessageFormat;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A proxy for runnable, which dynamically changes the name of the thread in which it's executing.
 * This is useful both for logging, and debugging - classes can assume that they will be running in
 * threads with particular names, making it easy to restrict running to certain threads:
 * <code>
 * if(Thread.currentThread().getName().startsWith("LauncherService"))
 * </code>
 * It is done by a dynamic proxy so that the logic doesn't have to be repeated in every class.
 */
public class RunnableProxy implements InvocationHandler
{
	private static final Class < ? > [ ] RUNNABLE_INTERFACE = new Class < ? > []{Runnable.class};
	private final Runnable target;
	/**
	 * Shared by all instances, so every run gets a distinct number across the process.
	 */
	private static final AtomicInteger counter = new AtomicInteger( );
	
	private RunnableProxy(final Runnable runnable)
	{
		this.target = runnable;
	}
	
	public static Runnable newInstance(final Runnable runnable)
	{
		return (Runnable)Proxy.newProxyInstance(runnable.getClass().getClassLoader(), RUNNABLE_INTERFACE, new RunnableProxy(runnable));
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
	{
		try
		{
			if(method.getName().equals("run"))
				Thread.currentThread().setName(MessageFormat.format("{0} {1}", target.getClass( ).getSimpleName( ), counter.getAndIncrement( )));
			return method.invoke(target, args);
		}
		catch(InvocationTargetException e)
		{
			throw e.getTargetException( );
		}
	}
	
}
