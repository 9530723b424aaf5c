/*
 * Turns a text rule into a MappingRestriction for checking host-to-rank mappings.
 */
package uk.ac.belveno.vazels.cc.map;

public interface MappingRestrictionParser
  {
    MappingRestriction parseRestriction (String string);
  }
