/*
 * Calls the client's private static argument parsers by reflection, on an argument list with
 * options first, then the command and its arguments.
 */
package uk.ac.belveno.vazels.cc.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.junit.Test;

public class CommandLineClientTest {
	/**
	 * Matches by name only and invokes on a null receiver, so it reaches only static methods and
	 * takes whichever overload comes first.
	 */
	private static Object call(String name, Object... args) throws Exception {
		for (Method method : CommandLineClient.class.getDeclaredMethods())
			if (method.getName().equals(name)) {
				method.setAccessible(true);
				return method.invoke(null, args);
			}
		throw new NoSuchMethodException(name);
	}

	@Test
	public void optionsComeBeforeTheCommandAndArgumentsAfterIt() throws Exception {
		String[] argv = { "--rmi_host=h", "--group_rank=2", "setprop", "key", "a=b" };
		// Casting to Object passes the array as one argument instead of spreading it as varargs.
		assertEquals("setprop", call("getCommand", (Object) argv));
		assertArrayEquals(new String[] { "key", "a=b" }, (String[]) call("getArgs", (Object) argv));
		assertEquals(2, call("getGroup", (Object) argv));
		try {
			call("getPort", (Object) argv);
			fail();
		} catch (InvocationTargetException e) {
			assertTrue(e.getCause().getMessage().endsWith("requires the following attribute - rmi_port"));
		}
	}
}
