package uk.ac.belveno.vazels.cc.model;

import java.net.InetAddress;

import org.apache.commons.net.ntp.NTPUDPClient;
import org.apache.commons.net.ntp.TimeInfo;

public class CcTimeProvider
  {
    private static final int NTP_TIMEOUT = 10000;
    
    private final String ntpServer;
    
    //==========================================================================
    
    public CcTimeProvider (String ntpServer)
      {
        this.ntpServer = ntpServer;
      }
    
    //==========================================================================
    
    public long getCcTime()
      {
        NTPUDPClient timeClient = new NTPUDPClient();
        
        // A lost request or reply fails the call instead of waiting for ever.
        timeClient.setDefaultTimeout (NTP_TIMEOUT);
        
        try
          {
            InetAddress inetAddress = InetAddress.getByName (ntpServer);
            
            TimeInfo timeInfo = timeClient.getTime (inetAddress);
            
            timeInfo.computeDetails();
            
            // Local time corrected by the clock offset. A new UDP client is made and closed on
            // each call, and any failure throws an unchecked exception.
            return System.currentTimeMillis() + timeInfo.getOffset();
          }
        catch (Exception e)
          {
            throw new RuntimeException (e);
          }
        finally
          {
            timeClient.close();
          }
      }
  }
