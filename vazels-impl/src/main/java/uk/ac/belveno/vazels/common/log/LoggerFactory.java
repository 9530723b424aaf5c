package uk.ac.belveno.vazels.common.log;

import java.io.File;
import java.util.concurrent.ExecutorService;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.impl.Log4JLogger;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

import uk.ac.belveno.vazels.api.ConfigurationManager;
import uk.ac.belveno.vazels.common.proxy.LogProxy;

public class LoggerFactory
{
	/**
	 * Creates Log4JLogger from the information in the ConfigurationManager.
	 * @param cfg The configuration manager to use for obtaining the configuration required to
	 * set up the logger.
	 * @param executorService The executor service, which will be shutdown on fatal error.
	 */
	public static Log createLogger(ConfigurationManager cfg, final ExecutorService executorService)
	{
		// The path is made absolute before being used, so a relative setting resolves against the
		// working directory at startup.
		final String log4JConfigFile = new File(cfg.getLoggingSettingsCopy( ).getLog4JConfigFile( )).getAbsolutePath( );
		// The property is set in addition to configuring directly, so log4j code that reads it
		// later finds the same file.
		System.setProperty("log4j.configuration", log4JConfigFile);
		PropertyConfigurator.configure(log4JConfigFile);
		final Log log = new Log4JLogger(Logger.getRootLogger( ));
		// The returned logger shuts down the given executor on a fatal call and goes silent once
		// it is shut down.
		return LogProxy.newInstance(log, executorService);
	}
	
}
