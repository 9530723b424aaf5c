/*
 * Supplies the test configuration for the vazel at a given group rank and host rank.
 */
package uk.ac.belveno.vazels.cc.conf;

import java.net.UnknownHostException;

import uk.ac.belveno.vazels.api.proto.Configuration;

public interface ConfigurationProvider
  {
    Configuration.TestConfiguration provideConfiguration (int groupRank,int hostRank) throws UnknownHostException;
  }
