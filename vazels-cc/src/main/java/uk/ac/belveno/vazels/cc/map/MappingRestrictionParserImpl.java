/*
 * Parses a rule of the form address pattern, separator, rank pattern into a
 * MappingRestrictionImpl. The separator ":-" gives direction true; otherwise "-:" is assumed and
 * direction is false.
 */
package uk.ac.belveno.vazels.cc.map;

import java.text.MessageFormat;

public class MappingRestrictionParserImpl implements MappingRestrictionParser
  {
    private static final String IMPLICATION = ":-";
    private static final String REVERSE_IMPLICATION = "-:";
    
    //==========================================================================
    
    @Override
    public MappingRestriction parseRestriction (String string)
      {
        try
          {
            boolean direction = string.contains (IMPLICATION);
            
            return createMappingRestriction (string,
              direction ? IMPLICATION : REVERSE_IMPLICATION,
              direction);
          }
        catch (Exception e)
          {
            // Every failure becomes an IllegalArgumentException that names the string. This
            // includes a string with neither separator, which splits into one part and then fails
            // at parts[1].
            throw new IllegalArgumentException (MessageFormat.format ("Invalid restriction format - {0}",
              string),
              e);
          }
      }

    //==========================================================================
    
    private MappingRestriction createMappingRestriction (String string,
                                                         String separator,
                                                         boolean direction)
      {
        String[] parts = string.split (separator);
        
        return new MappingRestrictionImpl (parts[0],parts[1],direction);
      }
  }
