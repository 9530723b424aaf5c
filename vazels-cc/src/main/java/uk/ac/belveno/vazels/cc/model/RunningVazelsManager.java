/*
 * Keeps, per group, a row of slot statuses and a row of holding hosts, indexed from group 1 up to
 * the number of groups; index 0 exists in every array and list but has no slots, so group numbers
 * need no shifting. A host gets a slot through allowMapping, which applies the mapping
 * restrictions, and every later move goes through move, which checks the slot's current status
 * and, for the last steps, its host. The per-group resources, properties, workload files and pool
 * settings are kept apart from the slots, and their getters hand out copies.
 */
package uk.ac.belveno.vazels.cc.model;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import uk.ac.belveno.vazels.api.proto.Configuration;
import uk.ac.belveno.vazels.cc.map.MappingRestriction;
import uk.ac.belveno.vazels.cc.map.MappingRestrictionParserImpl;
import uk.ac.belveno.vazels.cc.model.api.HostInfo;
import uk.ac.belveno.vazels.cc.model.api.NodeStatus;
import uk.ac.belveno.vazels.cc.setup.ExperimentDirectoryManager;
import uk.ac.belveno.vazels.control.StartupObject;

/**
 * The cc's table of group/host slots. A slot moves FREE -> MAPPED -> DOWNLOADING -> EVOLVING ->
 * CONNECTED, and back to FREE when its download fails, it does not evolve in time or its vazel
 * becomes unreachable. Each allow* call answers false (or null) where its move does not apply.
 * Per group it also keeps what a joining vazel receives. All methods are synchronized, since RMI
 * calls come from many threads.
 */
public class RunningVazelsManager
  {
    /**
     * The slot allowMapping gives a host: a group number counted from 1 and a rank within that
     * group counted from 0.
     */
    public static class ProbeMap
      {
        private final int groupRank;
        private final int hostRank;
        
        ProbeMap (int groupRank,int hostRank)
          {
            this.groupRank = groupRank;
            this.hostRank = hostRank;
          }
        
        public int getGroupRank()
          {
            return groupRank;
          }
        
        public int getHostRank()
          {
            return hostRank;
          }
      }
    
    //==========================================================================
    
    private final StartupObject settings;
    /**
     * Names the file for each new workload in addWorkload.
     */
    private final ExperimentDirectoryManager directoryManager;
    /**
     * Row g has as many slots as the g-th entry of hostsPerGroup, and row 0 is empty: with
     * --groups=a:2,b:3 the rows have 0, 2 and 3 slots.
     */
    private final NodeStatus[][] statuses;
    /**
     * Set when a slot is mapped and cleared to null when it returns to FREE, so a FREE slot always
     * has a null host.
     */
    private final String[][] hosts;
    /**
     * Aliases keep the order they were added in here, but getResources returns them in a HashMap
     * with no set order.
     */
    private final List<Map<String,File>> resources = new ArrayList<Map<String,File>>();
    private final List<Properties> properties = new ArrayList<Properties>();
    /**
     * Absolute paths of each group's workload files in the order they were added; a list's size is
     * the index of that group's next file.
     */
    private final List<List<String>> workloads = new ArrayList<List<String>>();
    /**
     * Start at the protobuf defaults of ExecutionServiceSettings until setThreadsSettings changes
     * them.
     */
    private final int[] corePoolSizes;
    private final int[] maxPoolSizes;
    private final long[] keepAliveTimes;
    /**
     * Replaced whole by setMappingRestrictions; while empty, any host may take any free slot.
     */
    private List<MappingRestriction> restrictions = new LinkedList<MappingRestriction>();
    
    //==========================================================================
    
    public RunningVazelsManager (StartupObject settings,ExperimentDirectoryManager directoryManager)
      {
        this.settings = settings;
        this.directoryManager = directoryManager;
        
        // hostsPerGroup must have at least this many entries, or the loop below throws
        // IndexOutOfBoundsException.
        int groups = settings.getGroupCount();
        
        statuses = new NodeStatus[groups + 1][];
        hosts = new String[groups + 1][];
        corePoolSizes = new int[groups + 1];
        maxPoolSizes = new int[groups + 1];
        keepAliveTimes = new long[groups + 1];
        
        Configuration.ExecutionServiceSettings defaults = Configuration.ExecutionServiceSettings.getDefaultInstance();
        
        // Group 0 gets empty rows but full per-group settings, so the resource, property, workload
        // and pool calls accept 0.
        for (int group=0;group<=groups;group++)
          {
            int count = group == 0 ? 0 : settings.hostsPerGroup.get (group-1);
            
            statuses[group] = new NodeStatus[count];
            hosts[group] = new String[count];
            Arrays.fill (statuses[group],NodeStatus.FREE);
            
            resources.add (new LinkedHashMap<String,File>());
            properties.add (new Properties());
            workloads.add (new ArrayList<String>());
            corePoolSizes[group] = defaults.getCorePoolSize();
            maxPoolSizes[group] = defaults.getMaxPoolSize();
            keepAliveTimes[group] = defaults.getKeepAliveInMillis();
          }
      }
    
    //==========================================================================
    
    public synchronized void setMappingRestrictions (String[] mappingRestrictions)
      {
        // The list is built apart and swapped in at the end, so if the parser throws on one
        // restriction the previous restrictions stay in force.
        List<MappingRestriction> parsed = new LinkedList<MappingRestriction>();
        
        for (String restriction : mappingRestrictions)
          parsed.add (new MappingRestrictionParserImpl().parseRestriction (restriction));
        
        restrictions = parsed;
      }
    
    //==========================================================================
    
    public synchronized ProbeMap allowMapping (String host)
      {
        // First fit in group order, then rank order. With groups of 2 and 3 slots, all free and no
        // restrictions, three calls give (1,0), (1,1) and (2,0); when no free slot admits the host
        // the result is null.
        for (int group=1;group<statuses.length;group++)
          for (int rank=0;rank<statuses[group].length;rank++)
            if (statuses[group][rank] == NodeStatus.FREE && isAllowed (host,group,rank))
              {
                statuses[group][rank] = NodeStatus.MAPPED;
                hosts[group][rank] = host;
                
                return new ProbeMap (group,rank);
              }
        
        return null;
      }
    
    //==========================================================================
    
    private boolean isAllowed (String host,int group,int rank)
      {
        // Every restriction must admit the host for this exact group and rank; a single refusal
        // skips the slot.
        for (MappingRestriction restriction : restrictions)
          if (!restriction.isAllowed (host,group,rank))
            return false;
        
        return true;
      }
    
    //==========================================================================
    
    public synchronized boolean allowDownloading (int group,int rank)
      {
        // The steps up to evolving pass no host, so only the slot's status is checked.
        return move (group,rank,null,NodeStatus.MAPPED,NodeStatus.DOWNLOADING);
      }
    
    public synchronized boolean allowEvolving (int group,int rank)
      {
        return move (group,rank,null,NodeStatus.DOWNLOADING,NodeStatus.EVOLVING);
      }
    
    public synchronized boolean allowUnsuccessfulDownload (int group,int rank)
      {
        return move (group,rank,null,NodeStatus.DOWNLOADING,NodeStatus.FREE);
      }
    
    /**
     * Because the host is checked, a timeout for a host that no longer holds the slot leaves it
     * alone, even if the slot is EVOLVING again for another host.
     */
    public synchronized boolean allowEvolveTimeout (int group,int rank,String host)
      {
        return move (group,rank,host,NodeStatus.EVOLVING,NodeStatus.FREE);
      }
    
    public synchronized boolean allowConnect (int group,int rank,String host)
      {
        return move (group,rank,host,NodeStatus.EVOLVING,NodeStatus.CONNECTED);
      }
    
    public synchronized boolean allowDisconnect (int group,int rank,String host)
      {
        return move (group,rank,host,NodeStatus.CONNECTED,NodeStatus.FREE);
      }
    
    //==========================================================================
    
    /**
     * Moves the slot from one status to the next, if it is in the first and, when a host is
     * given, held by that host.
     */
    private boolean move (int group,int rank,String host,NodeStatus from,NodeStatus to)
      {
        // A bad group or rank gives false rather than an exception; a null entry in hosts never
        // equals a given host.
        if (!isValid (group,rank) || statuses[group][rank] != from ||
            (host != null && !host.equals (hosts[group][rank])))
          return false;
        
        statuses[group][rank] = to;
        
        // Clearing the host lets the next allowMapping record its own host for the slot.
        if (to == NodeStatus.FREE)
          hosts[group][rank] = null;
        
        return true;
      }
    
    //==========================================================================
    
    private boolean isValid (int group,int rank)
      {
        // Group 0 is rejected, as are ranks outside the group's row.
        return group >= 1 && group < statuses.length && rank >= 0 && rank < statuses[group].length;
      }
    
    //==========================================================================
    
    public synchronized HostInfo getVazel (int group,int rank)
      {
        if (!isValid (group,rank))
          return null;
        
        // groupNames counts from 0, hence group - 1.
        return new HostInfo (group,settings.groupNames.get (group-1),rank,hosts[group][rank],statuses[group][rank]);
      }
    
    public synchronized boolean isConnected (int group,int rank)
      {
        return isValid (group,rank) && statuses[group][rank] == NodeStatus.CONNECTED;
      }
    
    /**
     * Lists every slot, free ones included, with their null host.
     */
    public synchronized Collection<HostInfo> getAllVazels()
      {
        List<HostInfo> vazels = new LinkedList<HostInfo>();
        
        for (int group=1;group<statuses.length;group++)
          for (int rank=0;rank<statuses[group].length;rank++)
            vazels.add (getVazel (group,rank));
        
        return vazels;
      }
    
    public synchronized Collection<HostInfo> getAllConnectedVazels()
      {
        List<HostInfo> vazels = new LinkedList<HostInfo>();
        
        for (int group=1;group<statuses.length;group++)
          vazels.addAll (getAllConnectedVazelsInGroup (group));
        
        return vazels;
      }
    
    public synchronized Collection<HostInfo> getAllConnectedVazelsInGroup (int group)
      {
        List<HostInfo> vazels = new LinkedList<HostInfo>();
        
        // Unlike getVazel, the group is not range-checked: group 0 gives an empty list and a group
        // above the count throws ArrayIndexOutOfBoundsException.
        for (int rank=0;rank<statuses[group].length;rank++)
          if (statuses[group][rank] == NodeStatus.CONNECTED)
            vazels.add (getVazel (group,rank));
        
        return vazels;
      }
    
    //==========================================================================
    
    public synchronized void addResource (int group,String alias,File file)
      {
        // A second file under the same alias replaces the first; groups 0 to the count are
        // accepted and any other throws IndexOutOfBoundsException.
        resources.get (group).put (alias,file);
      }
    
    public synchronized Map<String,File> getResources (int group)
      {
        // A copy, so the caller cannot change the stored table.
        return new HashMap<String,File> (resources.get (group));
      }
    
    public synchronized void setProperty (int group,String key,String value)
      {
        properties.get (group).setProperty (key,value);
      }
    
    public synchronized Properties getProperties (int group)
      {
        // clone gives a separate Properties, so later setProperty calls do not show in what was
        // returned.
        return (Properties) properties.get (group).clone();
      }
    
    //==========================================================================
    
    /**
     * Stores the definitions, one after the other, in the group's next workload file, and
     * returns that file.
     */
    public synchronized File addWorkload (int group,File... workloadDefs)
      {
        List<String> stored = workloads.get (group);
        
        // The number of files already stored is the new file's index: the third call for a group
        // asks for index 2.
        File workload = directoryManager.getWorkloadFile (group,stored.size());
        
        try
          {
            // FileOutputStream creates the file or empties an existing one before writing.
            OutputStream out = new FileOutputStream (workload);
            try
              {
                for (File workloadDef : workloadDefs)
                  {
                    out.write (Files.readAllBytes (workloadDef.toPath()));
                    // A newline after each definition keeps one from running into the next.
                    out.write ('\n');
                  }
              }
            finally
              {
                out.close();
              }
          }
        catch (IOException e)
          {
            // The path is not recorded on failure, so the next call reuses the same index.
            throw new RuntimeException (e);
          }
        
        stored.add (workload.getAbsolutePath());
        
        return workload;
      }
    
    public synchronized String[] getWorkload (int group)
      {
        return workloads.get (group).toArray (new String[0]);
      }
    
    //==========================================================================
    
    public synchronized void setThreadsSettings (int group,int corePoolSize,int maxPoolSize,long keepAliveTime)
      {
        // Values are stored as given; a group outside 0 to the group count throws
        // ArrayIndexOutOfBoundsException.
        corePoolSizes[group] = corePoolSize;
        maxPoolSizes[group] = maxPoolSize;
        keepAliveTimes[group] = keepAliveTime;
      }
    
    public synchronized int getCorePoolSize (int group)
      {
        return corePoolSizes[group];
      }
    
    public synchronized int getMaxPoolSize (int group)
      {
        return maxPoolSizes[group];
      }
    
    public synchronized long getKeepAliveTime (int group)
      {
        return keepAliveTimes[group];
      }
  }
