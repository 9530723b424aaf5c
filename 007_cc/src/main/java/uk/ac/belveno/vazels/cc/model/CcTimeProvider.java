package uk.ac.belveno.vazels.cc.model;

import java.net.InetAddress;

import org.apache.commons.net.ntp.NTPUDPClient;
import org.apache.commons.net.ntp.TimeInfo;

public class CcTimeProvider
  {
    private final String ntpServer;
    
    //==========================================================================
    
    public CcTimeProvider (String ntpServer)
      {
        this.ntpServer = ntpServer;
      }
    
    //==========================================================================
    
    public long getCcTime()
      {
        try
          {
            NTPUDPClient timeClient = new NTPUDPClient();
            
            InetAddress inetAddress = InetAddress.getByName (ntpServer);
            
            TimeInfo timeInfo = timeClient.getTime (inetAddress);
            
            timeInfo.computeDetails();
            
            // Adds only the round-trip delay to local time, not the clock offset. A new UDP client
            // is made on each call, and any failure throws an unchecked exception.
            return System.currentTimeMillis() + timeInfo.getDelay();
          }
        catch (Exception e)
          {
            throw new RuntimeException (e);
          }
      }
  }
