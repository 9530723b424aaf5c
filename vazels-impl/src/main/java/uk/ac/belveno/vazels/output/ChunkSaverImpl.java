/*
 * Stores one chunk per file as a serialized TimeSerie message and parses it back. Both directions
 * close their stream in a finally block and rethrow any IOException as PipeIOException, which
 * saveChunk and readChunk throw without declaring it, so callers get it as an unchecked exception.
 */
package uk.ac.belveno.vazels.output;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import uk.ac.belveno.vazels.api.exceptions.PipeIOException;
import uk.ac.belveno.vazels.api.pipe.Pipe;
import uk.ac.belveno.vazels.api.proto.Output;

public class ChunkSaverImpl implements ChunkSaver {
    @Override
    public void saveChunk(File file, Output.TimeSerie.Builder builder) {
        // The series directory is created on the first save; mkdir makes only this one level.
        File parent = file.getParentFile();
        if (!parent.exists()) {
            parent.mkdir();
        }
        try {
            OutputStream output = new FileOutputStream(file);
            try {
                Pipe pipe = new Pipe();
                pipe.setSink(output);
                pipe.setSource(builder.build().toByteArray());
            } finally {
                output.close();
            }
        } catch (IOException e) {
            throw new PipeIOException(e);
        }
    }

    @Override
    public Output.TimeSerie readChunk(File file) {
        try {
            InputStream input = new FileInputStream(file);
            try {
                // parseFrom reads the stream to its end, so each file must hold exactly one
                // TimeSerie.
                return Output.TimeSerie.parseFrom(input);
            } finally {
                input.close();
            }
        } catch (IOException e) {
            throw new PipeIOException(e);
        }
    }
}
