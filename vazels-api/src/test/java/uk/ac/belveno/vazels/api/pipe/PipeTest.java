/*
 * Checks that a Pipe copies everything from its source into its sink, both through two chained
 * four-byte pipes and between arrays or ByteBuffers; each test sets the sink first and reads the
 * result as soon as setSource returns.
 */
package uk.ac.belveno.vazels.api.pipe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

import org.junit.Test;

public class PipeTest {
	/**
	 * Longer than the four-byte buffer, so the chained copy has to take many passes.
	 */
	private static final byte[] DATA = "seventy bytes or so, more than any one pass of a four byte pipe".getBytes();

	@Test
	public void chainedPipesCopyAStreamInPasses() {
		Pipe first = new Pipe(4);
		Pipe second = new Pipe(4);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		first.setSink(second);
		second.setSink(out);
		first.setSource(new ByteArrayInputStream(DATA));
		assertArrayEquals(DATA, out.toByteArray());
	}

	@Test
	public void bufferEndsReadAndWriteFromTheirOffsets() {
		// Reading from offset 2 leaves DATA.length - 2 bytes; written from offset 4 they end
		// exactly at DATA.length + 2.
		byte[] sink = new byte[DATA.length + 2];
		Pipe pipe = new Pipe();
		pipe.setSource(DATA, 2);
		pipe.setSink(sink, 4);
		assertEquals(new String(DATA, 2, DATA.length - 2), new String(sink, 4, DATA.length - 2));
		ByteBuffer buffer = ByteBuffer.allocate(DATA.length);
		Pipe other = new Pipe();
		other.setSink(buffer);
		other.setSource(ByteBuffer.wrap(DATA));
		assertArrayEquals(DATA, buffer.array());
	}
}
