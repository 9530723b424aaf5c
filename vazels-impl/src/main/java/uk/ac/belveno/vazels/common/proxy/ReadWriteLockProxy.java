/*
 * Dynamic proxy guarding a target with one read-write lock: methods marked WriteLockRequired run
 * alone under the write lock, others may overlap under the read lock.
 */
package uk.ac.belveno.vazels.common.proxy;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import uk.ac.belveno.vazels.api.proxy.WriteLockRequired;

/**
 * Proxy class used to lock Configuration Manager.
 */
public class ReadWriteLockProxy implements InvocationHandler
{
	private final Object target;
	private final ReadWriteLock readWriteLock = new ReentrantReadWriteLock();

	private ReadWriteLockProxy(Object target)
	{
		this.target = target;
	}

	public static Object newInstance(Object target)
	{
		// getInterfaces lists only interfaces the target's class declares directly.
		return Proxy.newProxyInstance(target.getClass().getClassLoader(), target.getClass().getInterfaces(),
				new ReadWriteLockProxy(target));
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
	{
		final Lock lock;
		// The method here is the interface's, so the mark must be on the interface declaration.
		if (method.isAnnotationPresent(WriteLockRequired.class))
			lock = readWriteLock.writeLock();
		else
			lock = readWriteLock.readLock();
		lock.lock();
		try
		{
			return method.invoke(target, args);
		}
		catch(InvocationTargetException e)
		{
			throw e.getTargetException( );
		}
		finally
		{
			// Released in finally so an exception never leaves the lock held.
			lock.unlock();
		}
	}

}
