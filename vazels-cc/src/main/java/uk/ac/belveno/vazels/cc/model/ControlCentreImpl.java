/*
 * Runs the control centre side of an experiment, serving both probes as they become vazels and
 * clients that steer the experiment. A probe moves through accept, downloadCompleted and connect
 * in that order, and each step is recorded with RunningVazelsManager, which decides at mapping and
 * at connect whether the probe goes on. Client calls that change a group's settings first store
 * the change in the manager and then send a command to each connected vazel of that group through
 * a new CommandDispatcher. ccTime stays null until setRunning, so it also marks whether the
 * experiment has started.
 */
package uk.ac.belveno.vazels.cc.model;

import com.google.protobuf.TextFormat;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.rmi.Naming;
import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ThreadPoolExecutor;

import uk.ac.belveno.vazels.api.ControlService;
import uk.ac.belveno.vazels.api.NamingUtil;
import uk.ac.belveno.vazels.api.proto.Configuration;
import uk.ac.belveno.vazels.api.proto.Workload;
import uk.ac.belveno.vazels.cc.conf.ConfigurationProvider;
import uk.ac.belveno.vazels.cc.model.api.ControlServiceProvider;
import uk.ac.belveno.vazels.cc.model.api.HostInfo;
import uk.ac.belveno.vazels.cc.model.command.AddCfgFileCommandFactory;
import uk.ac.belveno.vazels.cc.model.command.AddPropertyCommandFactory;
import uk.ac.belveno.vazels.cc.model.command.AddWorkloadDefCommandFactory;
import uk.ac.belveno.vazels.cc.model.command.CommandDispatcher;
import uk.ac.belveno.vazels.cc.model.command.GetLogCommandFactory;
import uk.ac.belveno.vazels.cc.model.command.GetOutputCommandFactory;
import uk.ac.belveno.vazels.cc.model.command.PropagateTopologyCommandFactory;
import uk.ac.belveno.vazels.cc.model.command.SetThreadPoolSettingsCommandFactory;
import uk.ac.belveno.vazels.cc.model.command.StartExperimentCommandFactory;
import uk.ac.belveno.vazels.cc.model.command.StopExperimentCommandFactory;
import uk.ac.belveno.vazels.cc.model.command.VazelJoinCommandFactory;
import uk.ac.belveno.vazels.cc.setup.ExperimentDirectoryManager;
import uk.ac.belveno.vazels.control.AcceptResultBean;
import uk.ac.belveno.vazels.control.ClientsControlCentre;
import uk.ac.belveno.vazels.control.ProbesControlCentre;
import uk.ac.belveno.vazels.control.StartupObject;

public class ControlCentreImpl implements ProbesControlCentre, ClientsControlCentre, ControlServiceProvider
  {
    private final ConfigurationProvider provider;
    /**
     * Holds the per-rank state of probes and vazels together with each group's resources,
     * properties, workload and thread pool settings; the lifecycle steps in this class are checked
     * and recorded through it.
     */
    private final RunningVazelsManager manager;
    /**
     * Passed to every CommandDispatcher that this class creates.
     */
    private final ThreadPoolExecutor executorService;
    private final StartupObject settings;
    private final CcTimeProvider timeProvider;
    private final ExperimentDirectoryManager directoryManager;
    /**
     * The experiment start time from the CcTimeProvider. It is null until setRunning obtains it,
     * checkNotRunning relies on that null to allow only one start, and connect hands the current
     * value to each joining vazel.
     */
    private Long ccTime = null;
    /**
     * Processes that stop destroys just before the JVM exits.
     */
    private final List<Process> children;
    /**
     * Milliseconds a vazel has, after a successful download, before its evolve alarm asks the
     * manager to discard it.
     */
    private final long evolveTimeout;
    
    //==========================================================================
    
    public ControlCentreImpl (ConfigurationProvider provider,
                              RunningVazelsManager manager,
                              ThreadPoolExecutor executorService,
                              StartupObject settings,
                              CcTimeProvider timeProvider,
                              ExperimentDirectoryManager directoryManager,
                              List<Process> children,
                              long evolveTimeout)
      {
        this.provider = provider;
        this.manager = manager;
        this.executorService = executorService;
        this.settings = settings;
        this.timeProvider = timeProvider;
        this.directoryManager = directoryManager;
        this.children = children;
        this.evolveTimeout = evolveTimeout;
      }
    
    //==========================================================================
    
    public AcceptResultBean accept (String host) throws RemoteException
      {
        // allowMapping picks the ranks for this host, or returns null when no ranks can be given.
        RunningVazelsManager.ProbeMap map = manager.allowMapping (host);
        
        if (map != null)
          {
            int groupRank = map.getGroupRank();
            
            int hostRank = map.getHostRank();

            System.out.println ("probe @ " + host + " was given group rank " + groupRank +
              " and host rank " + hostRank +
              ", and starts waiting for download permission");
            
            try
              {
                // The configuration is written as protobuf text to this vazel's conf file before
                // download permission is given, so the file exists by the time the probe is told
                // to fetch it.
                Configuration.TestConfiguration config = provider.provideConfiguration (groupRank,hostRank);
                
                File vazelConf = directoryManager.getVazelConf (groupRank,hostRank);
                
                PrintStream out = new PrintStream (vazelConf);
                try
                  {
                    TextFormat.print (config,out);
                  }
                finally
                  {
                    out.close();
                  }
                
                // This is reached only after the conf file is written. If any step above throws,
                // allowDownloading is never called and the error is rethrown unchecked.
                manager.allowDownloading (groupRank,hostRank);
                
                System.out.println ("probe @ " + host +
                  " obtained download permission, and starts downloading the experiment contents");
                
                // The bean tells the probe where its group directory, conf file and protobuf
                // archive are, and which ranks it holds.
                return new AcceptResultBean (directoryManager.getGroupDir (groupRank),
                  vazelConf,
                  directoryManager.getProtobufArchive(),
                  groupRank,
                  hostRank);
              }
            catch (Exception e)
              {
                throw new RuntimeException (e);
              }
          }
        else
          {
            System.out.println ("probe @ " + host + " could not be given group and host ranks, and is now discarded");
            
            return new AcceptResultBean();
          }
      }
    
    //==========================================================================
    
    public void downloadCompleted (String host,int groupRank,int hostRank,boolean success) throws RemoteException
      {
        if (success) // Download completed. Allow evolving.
          {
            // Evolving is allowed before the alarm starts, so the evolve timeout counts from this
            // point.
            manager.allowEvolving (groupRank,hostRank);
            
            createEvolveAlarm (host, groupRank, hostRank);
            
            System.out.println ("probe @ " + host + " completed download, and starts evolving to a vazel");
          }
        else
          {
            manager.allowUnsuccessfulDownload (groupRank,hostRank);
            
            System.out.println ("probe @ " + host + " failed to download the experiment contents, and is now discarded");
          }
      }
    
    //==========================================================================
    
    private void createEvolveAlarm (final String host,
                                    final int groupRank,
                                    final int hostRank)
      {
        // One thread per downloaded probe sleeps for evolveTimeout milliseconds and then asks the
        // manager to time the vazel out. The manager makes the decision, and the discard message
        // is printed only when allowEvolveTimeout returns true.
        new Thread (new Runnable()
          {
            @Override
            public void run()
              {
                try
                  {
                    Thread.sleep (evolveTimeout);
                    
                    if (manager.allowEvolveTimeout (groupRank,hostRank,host))
                      System.out.println ("probe @ " + host + " failed to evolve for " + evolveTimeout + " milliseconds, and is now discarded");
                  }
                catch (Exception exc)
                  {
                    // An interrupted sleep or a failure in the manager is only printed, and the
                    // thread then ends.
                    exc.printStackTrace();
                  }
              }
          }).start();
      }
    
    //==========================================================================
    
    public boolean connect (String host,int groupRank,int hostRank) throws RemoteException
      {
        // A false result is reported as a refusal caused by an earlier failure or an evolve
        // timeout, so allowConnect is where the manager applies those outcomes.
        if (manager.allowConnect (groupRank,hostRank,host))
          {
            CommandDispatcher cd = new CommandDispatcher (executorService);
            
            // The join command carries everything stored for the group so far, so a vazel that
            // connects late still receives the cfg files, properties, workloads and pool settings
            // added before it joined. ccTime is still null if setRunning has not run.
            cd.addTask (manager.getVazel (groupRank,hostRank),
              new VazelJoinCommandFactory (this,
                manager.getResources (groupRank),
                manager.getProperties (groupRank),
                manager.getWorkload (groupRank),
                ccTime,
                manager.getCorePoolSize (groupRank),
                manager.getMaxPoolSize (groupRank),
                manager.getKeepAliveTime (groupRank)));
            
            // The dispatch result text is dropped here; only the boolean is returned to the vazel.
            cd.dispatchAll();

            System.out.println ("probe @ " + host + " evolved to a vazel, and is now connected");
            
            return true;
          }
        else
          {
            System.out.println ("probe @ " + host + " evolved to a vazel, but cannot be connected due to previous failure or timeout");
            
            return false;
          }
      }
    
    //==========================================================================
    
    @Override
    public ControlService provideService (HostInfo hostInfo)
      {
        try
          {
            // Looks up the vazel's ControlService in the RMI registry on the vazel's own host at
            // the control centre's RMI port, then calls noop to check that it answers.
            ControlService service = (ControlService) Naming.lookup (NamingUtil.getObjectName (hostInfo.host,getRmiPort(),NamingUtil.CONTROL_SERVICE));
            
            if (service.noop())
              return service;
            else
              throw new RuntimeException (hostInfo.host + " has failed");
          }
        catch (Exception e)
          {
            // A failed lookup, a throwing noop, or noop returning false all land here. The manager
            // is asked to disconnect the vazel, the message prints only if allowDisconnect returns
            // true, and the error is rethrown so the caller fails.
            String host = hostInfo.host;
            
            if (manager.allowDisconnect (hostInfo.groupRank,hostInfo.hostRank,host))
              System.out.println ("vazel @ " + host + " is unreachable (failed), and is now discarded");
            
            throw new RuntimeException (e);
          }
      }
    
    //==========================================================================
    
    public String addCfgFile (int targetGroupRank,String cfgFileAlias,File cfgFile) throws RemoteException
      {
        // The rank and the file are checked before anything is stored, so an invalid call changes
        // nothing.
        checkGroupRank (targetGroupRank);
        
        checkFile (cfgFile);
        
        CommandDispatcher cd = new CommandDispatcher (executorService);
        
        // The file is stored in the manager before dispatch so that vazels connecting later still
        // receive it through the join command in connect; only vazels connected now get this
        // command.
        manager.addResource (targetGroupRank,cfgFileAlias,cfgFile);
        
        cd.addTasks (manager.getAllConnectedVazelsInGroup (targetGroupRank),
          new AddCfgFileCommandFactory (this,cfgFileAlias,cfgFile));
        
        return cd.dispatchAll();
      }
    
    //==========================================================================
        
    public String addProperty (int targetGroupRank,String key,String value) throws RemoteException
      {
        checkGroupRank (targetGroupRank);
        
        CommandDispatcher cd = new CommandDispatcher (executorService);
        
        // As with cfg files, the property is stored first so that later joiners receive it, and
        // then it is sent to the group's connected vazels.
        manager.setProperty (targetGroupRank,key,value);
        
        cd.addTasks (manager.getAllConnectedVazelsInGroup (targetGroupRank),
          new AddPropertyCommandFactory (this,key,value));
        
        return cd.dispatchAll();
      }
    
    //==========================================================================
    
    public String addWorkloadDefs (int targetGroupRank,File... workloadDefs) throws RemoteException
      {
        checkGroupRank (targetGroupRank);
        
        // Every file is parsed before any is stored, so one bad definition rejects the whole call.
        checkWorkloadDefs (workloadDefs);
        
        CommandDispatcher cd = new CommandDispatcher (executorService);
        
        cd.addTasks (manager.getAllConnectedVazelsInGroup (targetGroupRank),
          new AddWorkloadDefCommandFactory (this,manager.addWorkload (targetGroupRank,workloadDefs)));
        
        return cd.dispatchAll();
      }
    
    //==========================================================================
    
    private void checkWorkloadDefs (File[] workloadDefs)
      {
        for (File workloadDef : workloadDefs)
          {
            checkFile (workloadDef);
            
            try
              {
                InputStream in = new FileInputStream (workloadDef);
                try
                  {
                    // Each file must parse as protobuf text into a WorkloadDefinition, and build
                    // rejects a definition that lacks required fields. Any parse, build or I/O
                    // error is rethrown unchecked.
                    Workload.WorkloadDefinition.Builder wd = Workload.WorkloadDefinition.newBuilder();
                    
                    TextFormat.merge (new InputStreamReader (in),wd);
                    
                    wd.build();
                  }
                finally
                  {
                    in.close();
                  }
              }
            catch (Exception e)
              {
                throw new RuntimeException (e);
              }
          }
      }
    
    //==========================================================================
    
    public List<String> getAllStatuses() throws RemoteException
      {
        // Produces one line for each vazel the manager returns, in the manager's collection order.
        Collection<HostInfo> hosts = manager.getAllVazels();
        
        List<String> statuses = new LinkedList<String>();
        
        for (HostInfo hostInfo : hosts)
          statuses.add (getStatusString (hostInfo));
        
        return statuses;
      }
    
    //==========================================================================
    
    private String getStatusString (HostInfo hostInfo)
      {
        // For group rank 1 named g, host rank 0, status S and host h, this gives "group rank 1
        // (g), host rank 0  -->  S @ h". A vazel with a null host ends after the status.
        return MessageFormat.format ("group rank {0} ({1}), host rank {2}  -->  {3} {4}",
          hostInfo.groupRank,
          hostInfo.groupName,
          hostInfo.hostRank,
          hostInfo.status,
          hostInfo.host == null ? "" : "@ " + hostInfo.host);
      }
    
    //==========================================================================
    
    public int getCorePoolSize (int targetGroupRank) throws RemoteException
      {
        checkGroupRank (targetGroupRank);
        
        return manager.getCorePoolSize (targetGroupRank);
      }
    
    //==========================================================================
    
    public long getKeepAliveTime (int targetGroupRank) throws RemoteException
      {
        checkGroupRank (targetGroupRank);
        
        return manager.getKeepAliveTime (targetGroupRank);
      }
    
    //==========================================================================
    
    public String getLog (int targetGroupRank,int targetHostRank) throws RemoteException
      {
        // Both the group range and the manager's knowledge of the host rank are checked before
        // anything is dispatched.
        checkGroupAndHostRank (targetGroupRank,targetHostRank);
        
        CommandDispatcher cd = new CommandDispatcher (executorService);
        
        // The log goes to a per-rank file supplied by directoryManager, and that file's absolute
        // path is appended to the dispatch result.
        File destination = directoryManager.getLogFile (targetGroupRank,targetHostRank);
        
        cd.addTask (manager.getVazel (targetGroupRank,targetHostRank),
          new GetLogCommandFactory (this,destination));
        
        return MessageFormat.format ("{0}\nLog file available at {1}",
          cd.dispatchAll(),
          destination.getAbsolutePath());
      }
    
    //==========================================================================
    
    public String getOutput (int targetGroupRank,int targetHostRank) throws RemoteException
      {
        checkGroupAndHostRank (targetGroupRank,targetHostRank);
        
        CommandDispatcher cd = new CommandDispatcher (executorService);
        
        // Each vazel's output goes into its own per-rank directory.
        cd.addTask (manager.getVazel (targetGroupRank,targetHostRank),
          new GetOutputCommandFactory (this,directoryManager.getOutputDir (targetGroupRank,targetHostRank)));
        
        return cd.dispatchAll();
      }
    
    //==========================================================================
    
    public String getOutput() throws RemoteException
      {
        CommandDispatcher cd = new CommandDispatcher (executorService);
        
        // Every connected vazel gets a command in one dispatcher, each writing into its own output
        // directory. No rank check is needed because the ranks come from the manager.
        for (HostInfo vazel : manager.getAllConnectedVazels())
          cd.addTask (vazel,new GetOutputCommandFactory (this,directoryManager.getOutputDir (vazel.groupRank,vazel.hostRank)));
        
        return cd.dispatchAll();
      }
    
    //==========================================================================
    
    private void checkGroupAndHostRank (int targetGroupRank,int targetHostRank)
      {
        checkGroupRank (targetGroupRank);
        
        // A host rank counts as valid exactly when the manager returns a vazel entry for it.
        if (manager.getVazel (targetGroupRank,targetHostRank) == null)
          throw new IllegalArgumentException ("Invalid host rank");
      }
    
    //==========================================================================
    
    public int getMaxPoolSize (int targetGroupRank) throws RemoteException
      {
        checkGroupRank (targetGroupRank);
        
        return manager.getMaxPoolSize (targetGroupRank);
      }
    
    //==========================================================================
    
    public String getStatus (int targetGroupRank,int targetHostRank) throws RemoteException
      {
        // Because the same check has passed, getVazel below returns a non-null entry.
        checkGroupAndHostRank (targetGroupRank,targetHostRank);
        
        return getStatusString (manager.getVazel (targetGroupRank,targetHostRank));
      }
    
    //==========================================================================
    
    public Map<String,File> listCfgFiles (int targetGroupRank) throws RemoteException
      {
        checkGroupRank (targetGroupRank);
        
        return manager.getResources (targetGroupRank);
      }
    
    //==========================================================================
    
    public Properties listProperties (int targetGroupRank) throws RemoteException
      {
        checkGroupRank (targetGroupRank);
        
        return manager.getProperties (targetGroupRank);
      }
    
    //==========================================================================
    
    public String[] listWorkloadDefs (int targetGroupRank) throws RemoteException
      {
        checkGroupRank (targetGroupRank);
        
        return manager.getWorkload (targetGroupRank);
      }
    
    //==========================================================================
    
    public String setRunning() throws RemoteException
      {
        // A second start fails here because ccTime is already set.
        checkNotRunning();
        
        // If the time fetch throws, ccTime stays null and a later call can try to start again.
        ccTime = timeProvider.getCcTime(); // Acquire cc time
        
        // The topology goes out before the start command, so vazels have each other's addresses
        // first. The same ccTime that connect gives to late joiners is sent to every connected
        // vazel here.
        propagateTopology();
        
        CommandDispatcher cd = new CommandDispatcher (executorService);
        
        cd.addTasks (manager.getAllConnectedVazels (),new StartExperimentCommandFactory (this,ccTime));
        
        return cd.dispatchAll();
      }

    //==========================================================================
    
    public String propagateTopology() throws RemoteException
      {
        // Builds the same shape as ConfigurationProviderImpl, but fills each slot with a connected
        // vazel's host. The header fields hold fixed values rather than any single vazel's, since
        // one topology is sent to all.
        Configuration.Topology.Builder topBuilder = Configuration.Topology.newBuilder().
          setCcAddress ("").
          setSelfGroupRank (0).
          setSelfHostRank (0);
        
        // Group 0 is padding, so group rank r sits at index r.
        topBuilder.addGroup (Configuration.Group.newBuilder());
        
        CommandDispatcher cd = new CommandDispatcher (executorService);
        
        for (int group=1;group<=settings.getGroupCount();group++)
          {
            Configuration.Group.Builder groupBuilder = Configuration.Group.newBuilder();
            
            // For example, with hostsPerGroup [2,1] and only group 1 host 1 connected, group 1
            // becomes "not connected" then that host, and group 2 becomes "not connected".
            for (int host=0;host<settings.hostsPerGroup.get (group-1);host++)
              groupBuilder.addHostAddress (manager.isConnected (group,host) ? manager.getVazel (group,host).host : "not connected");
            
            topBuilder.addGroup (groupBuilder);
          }
        
        // The topology is serialized once, and the same bytes go to every connected vazel.
        cd.addTasks (manager.getAllConnectedVazels(),
          new PropagateTopologyCommandFactory (this,topBuilder.build().toByteArray()));
        
        return cd.dispatchAll();
      }
    
    //==========================================================================

    private void checkNotRunning()
      {
        if (ccTime != null)
          throw new IllegalArgumentException ("Experiment is already started");
      }
    
    //==========================================================================
    
    public String setThreadPoolSettings (int targetGroupRank,int corePoolSize,int maxPoolSize,long keepAliveTime) throws RemoteException
      {
        checkGroupRank (targetGroupRank);
        
        checkThreadPoolSettings (corePoolSize,maxPoolSize,keepAliveTime);
        
        CommandDispatcher cd = new CommandDispatcher (executorService);
        
        // The settings are stored so that vazels joining later receive them through connect, and
        // so that getCorePoolSize, getMaxPoolSize and getKeepAliveTime return them afterwards.
        manager.setThreadsSettings (targetGroupRank,corePoolSize,maxPoolSize,keepAliveTime);
        
        cd.addTasks (manager.getAllConnectedVazelsInGroup (targetGroupRank),
          new SetThreadPoolSettingsCommandFactory (this,corePoolSize,maxPoolSize,keepAliveTime));
        
        return cd.dispatchAll();
      }
    
    //==========================================================================
    
    private void checkThreadPoolSettings (int corePoolSize,int maxPoolSize,long keepAliveTime)
      {
        // The core size must not be negative nor above the max size, and keepAliveTime must not
        // be negative.
        if (corePoolSize < 0 || corePoolSize > maxPoolSize || keepAliveTime < 0)
          throw new IllegalArgumentException ("Invalid thread pool settings");
      }
    
    //==========================================================================

    public void stop() throws RemoteException
      {
        CommandDispatcher cd = new CommandDispatcher (executorService);
        
        // The stop commands reach the connected vazels before the control centre removes its own
        // registry binding.
        cd.addTasks (manager.getAllConnectedVazels(),new StopExperimentCommandFactory (this));
        
        cd.dispatchAll (Long.MAX_VALUE);
        
        try
          {
            Naming.unbind (NamingUtil.getObjectName (settings.rmiServer.getHostName(),getRmiPort(),NamingUtil.CONTROL_CENTRE));
          }
        catch (Exception exc)
          {
            // If unbinding fails, this exception leaves the child processes running and the JVM
            // up.
            throw new RemoteException ("",exc);
          }
        
        for (Process process : children)
          process.destroy();
        
        // Ends the whole JVM, so stop never returns normally.
        System.exit (0);
      }
    
    //==========================================================================
    
    private int getRmiPort ()
      {
        // The same port is used both to look up vazels and to unbind the control centre.
        return settings.rmiServer.getPort();
      }
    
    //==========================================================================
    
    private void checkFile (File file)
      {
        // A directory or a missing path is rejected; only an existing regular file passes.
        if (!file.exists() || !file.isFile())
          throw new IllegalArgumentException ("No such file - " + file);
      }
    
    //==========================================================================
    
    private void checkGroupRank (int targetGroupRank)
      {
        // Group ranks are 1-based, matching the padding group 0 in the topology; with 3 groups,
        // ranks 1 to 3 pass and 0 or 4 throw.
        if (targetGroupRank < 1 || targetGroupRank > getGroupCount ())
          throw new IllegalArgumentException ("Invalid group rank");
      }
    
    //==========================================================================
    
    private int getGroupCount ()
      {
        return settings.getGroupCount();
      }

    //==========================================================================
    
    public void setMappingRestrictions (String[] mappingRestrictions) throws RemoteException
      {
        // No parsing happens here; the raw strings are handed to the manager.
        manager.setMappingRestrictions (mappingRestrictions);
      }

    //==========================================================================
    
    public StartupObject getSettings() throws RemoteException
      {
        return settings;
      }

    //==========================================================================
    
    public File getProbeFolder() throws RemoteException
      {
        return directoryManager.getProbeDir();
      }
  }
