/*
 * Produces ids as the decimal text of a random long, e.g. "-42".
 */
package uk.ac.belveno.vazels.common.idgen;

import java.util.Random;

public class IdGeneratorImpl implements IdGenerator
{
	private final Random random = new Random( );
	
	@Override
	public String generateId( )
	{
		return Long.toString(random.nextLong());
	}

}
