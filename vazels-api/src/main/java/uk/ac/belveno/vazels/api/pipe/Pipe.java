/*
 * Copies bytes from a source to a sink through a fixed-size ByteBuffer. Each setter installs its
 * end in a private forwarding reader or writer. If both ends then resolve to real targets, the
 * setter copies the whole source at once, so data moves during the call that completes the pair,
 * and setting an end again copies again. An IOException surfaces from the setters as an unchecked
 * PipeIOException.
 */
package uk.ac.belveno.vazels.api.pipe;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

import uk.ac.belveno.vazels.api.exceptions.PipeIOException;

public class Pipe {
    public static final int DEFAULT_CAPACITY = 32;
    
    public Pipe(int capacity) {
        buffer = ByteBuffer.allocate(capacity);
    }
    
    public Pipe() {
        this(DEFAULT_CAPACITY);
    }
    
    public void setSink(OutputStream stream) {
        setWriter(new OutputStreamPipeWriter(stream, buffer.capacity()));
    }
    
    public void setSink(byte[] array) {
        setWriter(new ByteBufferWriter(ByteBuffer.wrap(array)));
    }
    
    public void setSink(byte[] array, int offset) {
        setWriter(new ByteBufferWriter(wrapByteArrayFrom(array, offset)));
    }
    
    public void setSink(ByteBuffer buffer) {
        setWriter(new ByteBufferWriter(buffer));
    }
    
    /**
     * Chains the two pipes: this pipe writes into the other's forwarding writer and the other
     * reads from this pipe's forwarding reader, so later end changes on either pipe show through.
     */
    public void setSink(Pipe pipe) {
        setWriter(pipe.writer);
        pipe.setReader(reader);
    }
    
    public void setSource(InputStream stream) {
        setReader(new InputStreamPipeReader(stream, buffer.capacity()));
    }
    
    public void setSource(byte[] array) {
        setReader(new ByteBufferPipeReader(ByteBuffer.wrap(array)));
    }
    
    public void setSource(byte[] array, int offset) {
        setReader(new ByteBufferPipeReader(wrapByteArrayFrom(array, offset)));
    }
    
    public void setSource(ByteBuffer buffer) {
        setReader(new ByteBufferPipeReader(buffer));
    }
    
    public void setSource(Pipe pipe) {
        setReader(pipe.reader);
        pipe.setWriter(writer);
    }
    
    private void setReader(PipeReader reader) {
        this.reader.setReader(reader);
        flushIfInitialized();
    }
    
    private void setWriter(PipeWriter writer) {
        this.writer.setWriter(writer);
        flushIfInitialized();
    }

    private void flushIfInitialized() {
        PipeReader directReader = reader.getDirectReader();
        PipeWriter directWriter = writer.getDirectWriter();
        if (directReader != null && directWriter != null) {
            flush(directReader, directWriter);
        }
    }
    
    /**
     * An offset of 3 into a 10-byte array wraps the last 7 bytes; an offset beyond the length
     * makes wrap throw IndexOutOfBoundsException.
     */
    private ByteBuffer wrapByteArrayFrom(byte[] array, int offset) {
        return ByteBuffer.wrap(array, offset, array.length - offset);
    }

    /**
     * Reads until the buffer fills or the reader returns -1, writes those bytes, and repeats;
     * capacity 32 with 70 source bytes gives rounds of 32, 32 and 6, and the writer is flushed
     * once at the end.
     */
    private void flush(PipeReader reader, PipeWriter writer) throws PipeIOException {
        boolean finished = false;
        try {
            while (!finished) {
                while (!finished && buffer.hasRemaining()) {
                    int byteNext = reader.readNext();
                    if (byteNext == -1) {
                        finished = true;
                    } else {
                        buffer.put((byte)byteNext);
                    }
                }
                // flip bounds writing to the bytes just stored; the clear below resets the buffer
                // for the next round.
                buffer.flip();
                while (buffer.hasRemaining()) {
                    writer.writeNext(buffer.get());
                }
                buffer.clear();
            }
            writer.flush();
        } catch (IOException e) {
            throw new PipeIOException(e);
        }
    }
    
    /**
     * Never replaced, so another Pipe holding these objects through setSink(Pipe) or
     * setSource(Pipe) sees later target changes.
     */
    private final IndirectReader reader = new IndirectReader();
    private final IndirectWriter writer = new IndirectWriter();
    private final ByteBuffer     buffer;
}
