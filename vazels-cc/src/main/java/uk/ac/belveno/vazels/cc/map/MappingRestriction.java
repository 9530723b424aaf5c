/*
 * Decides whether a host may take a given group and host rank.
 */
package uk.ac.belveno.vazels.cc.map;

public interface MappingRestriction
  {
    boolean isAllowed (String host,int groupRank,int hostRank);
  }
