package uk.ac.belveno.vazels.cfg;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;

import uk.ac.belveno.vazels.api.ConfigurationManager;
import uk.ac.belveno.vazels.api.TimeService;
import uk.ac.belveno.vazels.api.WriteableCfgManager;
import uk.ac.belveno.vazels.api.exceptions.NoSuchResourceException;
import uk.ac.belveno.vazels.api.exceptions.UnknownTicketException;
import uk.ac.belveno.vazels.api.pipe.Pipe;
import uk.ac.belveno.vazels.api.proto.Configuration.ActorServiceSettings;
import uk.ac.belveno.vazels.api.proto.Configuration.ControlServiceSettings;
import uk.ac.belveno.vazels.api.proto.Configuration.DownloadServiceSettings;
import uk.ac.belveno.vazels.api.proto.Configuration.ExecutionServiceSettings;
import uk.ac.belveno.vazels.api.proto.Configuration.LaunchersThreadsSettings;
import uk.ac.belveno.vazels.api.proto.Configuration.LoggingSettings;
import uk.ac.belveno.vazels.api.proto.Configuration.OutputManagerSettings;
import uk.ac.belveno.vazels.api.proto.Configuration.PubSubServiceSettings;
import uk.ac.belveno.vazels.api.proto.Configuration.TestConfiguration;
import uk.ac.belveno.vazels.api.proto.Configuration.TimeServiceSettings;
import uk.ac.belveno.vazels.api.proto.Configuration.Topology;
import uk.ac.belveno.vazels.common.proxy.ReadWriteLockProxy;

/**
 * Resource data lives in files under the configured config directory, one ResourceHeader per
 * resource name. Wrap instances with createCfgManager so calls are locked.
 */
public class FileBasedConfigurationManager implements WriteableCfgManager
{
	private final ConcurrentHashMap < String, ResourceHeader > resources = new ConcurrentHashMap < String, ResourceHeader >( );
	private final TimeService timeService;
	private TestConfiguration configuration; // Only modified by the constructor and configuration updates. 
	private final Map < String, String > properties = new ConcurrentHashMap < String, String >( );
	
	/**
	 * updateConfiguration also fills the properties from the environment and then from the system
	 * properties.
	 */
	FileBasedConfigurationManager(TimeService timeService, TestConfiguration configuration)
	{
		this.timeService = timeService;
		updateConfiguration(configuration);
	}
	
	@Override
	public TestConfiguration getConfigurationCopy()
	{
		return TestConfiguration.newBuilder(configuration).build();
	}
	
	@Override
	public void saveResource(String resourceName, Pipe pipe)
	{
		// putIfAbsent keeps exactly one header per name even when several threads save the same
		// new resource at once.
		addResourceHeaderIfAbsent(resourceName);
		final ResourceHeader header = resources.get(resourceName);
		// The per-resource write lock keeps readers from seeing a half-written file and serialises
		// concurrent saves.
		final Lock lock = header.lock.writeLock();
		lock.lock();
		try
		{
			final OutputStream stream = new FileOutputStream(header.file);
			try
			{
				pipe.setSink(stream);
			}
			finally
			{
				stream.close();
			}
			// Stamped only after the stream closes without error, so a failed write does not mark
			// the resource as changed.
			header.lastModification = timeService.getExecutionTime();
		}
		catch(IOException e)
		{
			throw new RuntimeException(e);
		}
		finally
		{
			lock.unlock();
		}
	}
	
	@Override
	public void updateConfiguration(final TestConfiguration configuration)
	{
		this.configuration = configuration;
		// System properties are added after the environment, so a name present in both ends up
		// with the system property value. Entries set earlier with setProperty survive unless
		// overwritten here.
		properties.putAll(System.getenv());
		properties.putAll((Map)System.getProperties());
	}
	
	public String getProperty(final String property)
	{
		return properties.get(property);
	}
	
	@Override
	public void setProperty(final String key, final String value)
	{
		properties.put(key, value);
	}
	
	/**
	 * Private implementation so that only this class can issue tickets and they aren't faked.
	 */
	private class TicketImpl implements ConfigurationManager.Ticket
	{
		private final long modificationDate;
		private final boolean hasChanged;
		
		public TicketImpl(long modificationDate, boolean hasChanged)
		{
			this.modificationDate = modificationDate;
			this.hasChanged = hasChanged;
		}

		@Override
		public boolean hasChanged()
		{
			return hasChanged;
		}
		
		public long getModificationDate()
		{
			return modificationDate;
		}
	}
	
	/**
	 * A null ticket always counts as changed. A resource never saved throws
	 * NoSuchResourceException even though saveResource could create it later.
	 */
	public ConfigurationManager.Ticket getResource(String resourceName, ConfigurationManager.Ticket ticket, Pipe pipe)
		throws UnknownTicketException, NoSuchResourceException
	{
		final ResourceHeader header = resources.get(resourceName);
		if(header == null)
			throw new NoSuchResourceException( );
		final TicketImpl castedTicket = convertTicket(ticket);
		// The header's read lock keeps a save from changing the file and its stamp while they are
		// read.
		final Lock lock = header.lock.readLock();
		lock.lock();
		try
		{
			// The new ticket carries the current execution time, so passing it back next time
			// reports a change only for saves made after this call. For example, a ticket issued at
			// 10 with a save stamped at 12 means 10 < 12, so the content is delivered again.
			final ConfigurationManager.Ticket result = new TicketImpl(timeService.getExecutionTime( ), castedTicket.getModificationDate( ) < header.lastModification);
			if(result.hasChanged( ))
				try
				{
					final InputStream stream = new FileInputStream(header.file);
					try
					{
						pipe.setSource(stream);
					}
					finally
					{
						stream.close();
					}
				}
				catch(IOException e)
				{
					throw new RuntimeException(e);
				}
			return result;
		}
		finally
		{
			lock.unlock();
		}
	}
	
	@Override
	public Topology getTopologyCopy()
	{
		return Topology.newBuilder(configuration.getTopology()).build();
	}

	/**
	 * Adds a new ResourceHeader for the given resource name, if not already there.
	 * @param resourceName The name of the resource for which a header is needed.
	 */
	private void addResourceHeaderIfAbsent(String resourceName)
	{
		resources.putIfAbsent(resourceName, new ResourceHeader(getResourceFile(resourceName)));
	}

	/**
	 * Converts resource name into File object pointing to the file.
	 * @param resourceName The name of the resource to be converted.
	 * @return The file of the resource in the file system.
	 */
	private File getResourceFile(String resourceName)
	{
		// The file is resolved against the config directory that is current when the header is
		// created, so later configuration updates do not move existing resources.
		return new File(configuration.getConfigDir(), resourceName);
	}
	
	/**
	 * Converts a ConfigurationManager.Ticket to a TicketImpl.
	 * If the ticket is null, a ticket where hasChange is true is returned.
	 * @param ticket The ticket to be converted.
	 * @return TicketImpl which is either the same ticket (converted) or an empty ticket where hasChange is true.
	 * @throws UnknownTicketException if the ticket is neither null, nor a previously issued ticket.
	 */
	private TicketImpl convertTicket(ConfigurationManager.Ticket ticket)
	{
		if(ticket == null)
			return new TicketImpl(-1, true);
		else if(ticket instanceof TicketImpl)
			return (TicketImpl)ticket;
		else
			throw new UnknownTicketException();
	}

	@Override
	public DownloadServiceSettings getDownloadServiceSettingsCopy()
	{
		return DownloadServiceSettings.newBuilder(configuration.getDownloadServiceSettings()).build();
	}
	
	@Override
	public OutputManagerSettings getOutputManagerSettingsCopy()
	{
		return OutputManagerSettings.newBuilder(configuration.getOutputManagerSettings()).build();
	}

	@Override
	public ActorServiceSettings getActorServiceSettingsCopy()
	{
		return ActorServiceSettings.newBuilder(configuration.getActorServiceSettings()).build();
	}

	@Override
	public TimeServiceSettings getTimeServiceSettingsCopy()
	{
		return TimeServiceSettings.newBuilder(configuration.getTimeServiceSettings()).build();
	}

	@Override
	public PubSubServiceSettings getPubSubSettingsCopy()
	{
		return PubSubServiceSettings.newBuilder(configuration.getPubSubServiceSettings()).build();
	}

	@Override
	public ControlServiceSettings getControlServiceSettingsCopy()
	{
		return ControlServiceSettings.newBuilder(configuration.getControlServiceSettings()).build();
	}

	@Override
	public ExecutionServiceSettings getExecutionServiceSettingsCopy()
	{
		return ExecutionServiceSettings.newBuilder(configuration.getExecutionServiceSettings()).build();
	}

	@Override
	public LoggingSettings getLoggingSettingsCopy()
	{
		return LoggingSettings.newBuilder(configuration.getLoggingSettings()).build();
	}

	@Override
	public LaunchersThreadsSettings getLaunchersThreadsSettingsCopy()
	{
		return LaunchersThreadsSettings.newBuilder(configuration.getLaunchersThreadsSettings()).build();
	}

	@Override
	public File getLogOutputFile()
	{
		return new File(configuration.getLogOutputFile());
	}
	
	public static WriteableCfgManager createCfgManager(TimeService timeService, TestConfiguration configuration)
	{
		// The proxy only exposes interface methods, so callers must use the returned
		// WriteableCfgManager and not the concrete class.
		return (WriteableCfgManager)ReadWriteLockProxy.newInstance(new FileBasedConfigurationManager(timeService, configuration));
	}
}
