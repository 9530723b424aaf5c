/*
 * Reads --name=value options into a StartupObject and sets up the experiment folders, then, when
 * asked, creates an RMI registry and starts a Siena master dispatcher on a TCP receiver. It then
 * builds ControlCentreImpl with a fixed ten-thread pool and binds its exported stub under
 * NamingUtil's CONTROL_CENTRE name at the RMI host and port. Only option parsing is turned into
 * IllegalArgumentException; main prints that with USAGE and exits with status 1, while any other
 * failure leaves main as thrown.
 */
package uk.ac.belveno.vazels.cc;

import java.io.File;
import java.net.InetSocketAddress;
import java.rmi.Naming;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.UnicastRemoteObject;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import siena.HierarchicalDispatcher;
import siena.comm.TCPPacketReceiver;
import uk.ac.belveno.vazels.api.NamingUtil;
import uk.ac.belveno.vazels.cc.conf.ConfigurationProviderImpl;
import uk.ac.belveno.vazels.cc.model.CcTimeProvider;
import uk.ac.belveno.vazels.cc.model.ControlCentreImpl;
import uk.ac.belveno.vazels.cc.model.RunningVazelsManager;
import uk.ac.belveno.vazels.cc.setup.ExperimentSetupImpl;
import uk.ac.belveno.vazels.control.StartupObject;

/**
 * Starts the control centre: sets up the experiment folder, starts the RMI registry and the Siena
 * master when asked, and binds the control centre as PROBE_LISTENER.
 */
public class ControlCentreStart
  {
    /**
     * Starts with two line breaks so the usage text sits below the error message; the options in
     * brackets are the ones getArg gives a default.
     */
    public static final String USAGE = "\n\nsh run_cc.sh --install_dir=dir --experiment_dir=dir --experiment_name=name"
      + " --groups=name:hosts[,name:hosts...] --rmi_host=host --rmi_port=port [--start_rmi=true]"
      + " --siena_host=host --siena_port=port [--start_siena=true] --ssh_host=host --ssh_port=port"
      + " --ssh_user=user --ssh_identity=file [--ntp_server=localhost] [--evolve_timeout=60000]";
    
    public static void main (String[] argv) throws Exception
      {
        try
          {
            start (argv);
          }
        catch (IllegalArgumentException e)
          {
            // For a missing --rmi_port this prints "Wrong or missing option - rmi_port" followed
            // by the usage text.
            System.err.println (e.getMessage() + USAGE);
            System.exit (1);
          }
      }
    
    //==========================================================================
    
    /**
     * Starts the control centre and returns it, bound and listening; wrong or missing options are
     * refused with an IllegalArgumentException.
     */
    public static ControlCentreImpl start (String[] argv) throws Exception
      {
        StartupObject settings = new StartupObject();
        String ntpServer;
        long evolveTimeout;
        
        // Any RuntimeException here, such as a bad number, a group without a colon or a port out
        // of range for InetSocketAddress, becomes an IllegalArgumentException; the steps after
        // this block are not covered.
        try
          {
            settings.installDir = new File (getArg (argv,"install_dir",null));
            settings.experimentRootDir = new File (getArg (argv,"experiment_dir",null)).getAbsoluteFile();
            settings.experimentName = getArg (argv,"experiment_name",null);
            settings.groupNames = new LinkedList<String>();
            settings.hostsPerGroup = new LinkedList<Integer>();
            
            // --groups=a:2,b:3 gives groupNames [a, b] and hostsPerGroup [2, 3]; this order fixes
            // each group's number, counted from 1, in RunningVazelsManager.
            for (String group : getArg (argv,"groups",null).split (","))
              {
                settings.groupNames.add (group.split (":")[0]);
                settings.hostsPerGroup.add (Integer.parseInt (group.split (":")[1]));
              }
            
            settings.rmiServer = new InetSocketAddress (getArg (argv,"rmi_host",null),Integer.parseInt (getArg (argv,"rmi_port",null)));
            // Boolean.parseBoolean gives true only for "true" in any letter case; any other value
            // quietly means false.
            settings.startRmi = Boolean.parseBoolean (getArg (argv,"start_rmi","false"));
            settings.sienaServer = new InetSocketAddress (getArg (argv,"siena_host",null),Integer.parseInt (getArg (argv,"siena_port",null)));
            settings.startSiena = Boolean.parseBoolean (getArg (argv,"start_siena","false"));
            settings.sshServer = new InetSocketAddress (getArg (argv,"ssh_host",null),Integer.parseInt (getArg (argv,"ssh_port",null)));
            settings.sshServerUser = getArg (argv,"ssh_user",null);
            // Made absolute against the working directory, unlike installDir.
            settings.sshServerIdentityFile = new File (getArg (argv,"ssh_identity",null)).getAbsoluteFile();
            ntpServer = getArg (argv,"ntp_server","localhost");
            evolveTimeout = Long.parseLong (getArg (argv,"evolve_timeout","60000"));
          }
        catch (RuntimeException e)
          {
            throw new IllegalArgumentException ("Wrong or missing option - " + e.getMessage(),e);
          }
        
        ExperimentSetupImpl setup = new ExperimentSetupImpl (settings);
        
        setup.setup();
        
        System.out.println ("Experiment " + settings.experimentName + " set up in " + settings.experimentRootDir);
        
        // The registry is created in this JVM on the RMI port only; rmi_host is not used for it.
        // Without start_rmi a registry must already answer at rmi_host:rmi_port, or the rebind
        // below fails.
        if (settings.startRmi)
          LocateRegistry.createRegistry (settings.rmiServer.getPort());
        
        if (settings.startSiena)
          {
            // The master listens on siena_port of this machine; siena_host is not used here.
            final HierarchicalDispatcher master = new HierarchicalDispatcher();
            
            master.setReceiver (new TCPPacketReceiver (settings.sienaServer.getPort()),0);
            
            // The thread takes its daemon status from the caller, so when start runs from main it
            // keeps the JVM running after main returns.
            new Thread (master::run,"Siena master").start();
            
            System.out.println ("Siena master listening on port " + settings.sienaServer.getPort());
          }
        
        // Core and maximum size are both 10 and the queue is unbounded, so at most ten tasks run
        // at once and the rest wait; the 60-second keep-alive applies only to threads above the
        // core size, so it has no effect here.
        ThreadPoolExecutor executorService = new ThreadPoolExecutor (10,10,60,TimeUnit.SECONDS,new LinkedBlockingQueue<Runnable>());
        
        // Handed to the centre empty.
        List<Process> children = new LinkedList<Process>();
        
        ControlCentreImpl centre = new ControlCentreImpl (new ConfigurationProviderImpl (settings),
          new RunningVazelsManager (settings,setup),
          executorService,
          settings,
          new CcTimeProvider (ntpServer),
          setup,
          children,
          evolveTimeout);
        
        String name = NamingUtil.getObjectName (settings.rmiServer.getHostName(),settings.rmiServer.getPort(),NamingUtil.CONTROL_CENTRE);
        
        // Port 0 exports the centre on any free port; rebind replaces whatever was bound under
        // that name before.
        Naming.rebind (name,UnicastRemoteObject.exportObject (centre,0));
        
        System.out.println ("Control centre listening at " + name + "; probe folder " + setup.getProbeDir());
        
        return centre;
      }
    
    //==========================================================================
    
    /**
     * Reads --name=value; a missing option takes the default, or is refused when there is none.
     */
    private static String getArg (String[] argv,String name,String defaultValue)
      {
        // The first argument starting with --name= wins, and the value begins the name's length
        // plus three characters in: "--rmi_port=1099" gives "1099". An empty value such as
        // "--rmi_port=" gives "", not the default.
        for (String arg : argv)
          if (arg.startsWith ("--" + name + "="))
            return arg.substring (name.length() + 3);
        
        // A null default marks the option as required; the bare name becomes the exception
        // message, which start prefixes.
        if (defaultValue == null)
          throw new IllegalArgumentException (name);
        
        return defaultValue;
      }
  }
