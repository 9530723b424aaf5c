/*
 * Builds a thread pool from the execution-service settings, and wraps any executor so that tasks
 * passed to execute are first wrapped by ExecutorServiceProxy.
 */
package uk.ac.belveno.vazels.common.exec;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import uk.ac.belveno.vazels.api.ConfigurationManager;
import uk.ac.belveno.vazels.api.proto.Configuration.ExecutionServiceSettings;
import uk.ac.belveno.vazels.common.proxy.ExecutorServiceProxy;

public class ExecutorServiceFactory
{
	public static ThreadPoolExecutor createExecutorService(final ConfigurationManager cfgMgr)
	{
		final ExecutionServiceSettings settings = cfgMgr.getExecutionServiceSettingsCopy( );
		// A SynchronousQueue holds no tasks, so once maxPoolSize threads are busy, further
		// submissions are rejected by the default policy.
		return new ThreadPoolExecutor(
				settings.getCorePoolSize( ),
				settings.getMaxPoolSize( ),
				settings.getKeepAliveInMillis( ),
				TimeUnit.MILLISECONDS,
				new SynchronousQueue < Runnable >( ));
	}
	
	public static ExecutorService wrapExecutorService(final ExecutorService executorService)
	{
		return ExecutorServiceProxy.newInstance(executorService);
	}
}
