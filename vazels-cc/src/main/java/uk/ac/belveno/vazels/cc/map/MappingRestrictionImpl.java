/*
 * Checks one mapping rule that links host addresses to vazel ranks, where a rank is written as
 * group.host. Both sides are simple wildcard patterns, and the direction flag picks which side
 * implies the other. When it is true, a host that matches the address pattern may only take ranks
 * that match the rank pattern. When it is false, ranks that match the rank pattern may only go to
 * matching hosts.
 */
package uk.ac.belveno.vazels.cc.map;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.regex.Pattern;

public class MappingRestrictionImpl implements MappingRestriction
  {
    private final Pattern ipAddressWildcard;
    private final Pattern vazelWildcard;
    private final boolean direction;
    
    //==========================================================================
    
    public MappingRestrictionImpl (String ipAddressPattern,String vazelPattern,boolean direction)
      {
        ipAddressWildcard = getPatternFor (ipAddressPattern);
        
        vazelWildcard = getPatternFor (vazelPattern);
        
        this.direction = direction;
      }
    
    //==========================================================================
    
    private Pattern getPatternFor (String string)
      {
        return Pattern.compile (string.replaceAll("\\.","\\\\.").replaceAll("\\*",".*"));
      }
    
    //==========================================================================
    
    @Override
    public boolean isAllowed (String host,int groupRank,int hostRank)
      {
        String ipAddress = getIpAddress (host);
        
        String vazelAddress = "" + groupRank + "." + hostRank;
        
        // The address pattern may match either the resolved IP or the host name exactly as given.
        boolean ipMatches = match (ipAddress,ipAddressWildcard) || match (host,ipAddressWildcard);
        
        boolean vazelMatches = match (vazelAddress,vazelWildcard);
        
        return direction ?
          implication (ipMatches,vazelMatches) :
            implication (vazelMatches,ipMatches);
      }
    
    //==========================================================================
    
    private String getIpAddress (String host)
      {
        try
          {
            return InetAddress.getByName (host).getHostAddress();
          }
        catch (UnknownHostException e)
          {
            // A host name that cannot be resolved fails the whole check with an unchecked
            // exception.
            throw new RuntimeException (e);
          }
      }
    
    //==========================================================================
    
    private boolean implication (boolean x,boolean y)
      {
        return !x || y;
      }
    
    //==========================================================================
    
    private boolean match (String string,Pattern wildcard)
      {
        return wildcard.matcher (string).matches();
      }
  }
