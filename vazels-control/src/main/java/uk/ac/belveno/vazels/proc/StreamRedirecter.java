/*
 * Echoes each line of an input stream to standard output, prefixed with the current time and a
 * label, until the stream ends.
 */
package uk.ac.belveno.vazels.proc;

import java.io.InputStream;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Scanner;

public class StreamRedirecter implements Runnable {

	private final InputStream stream;
	private final String label;

	private final DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS");

	public StreamRedirecter(InputStream stream, String label) {
		this.stream = stream;
		this.label = label;
	}

	@Override
	public void run() {

		final Scanner scanner = new Scanner(this.stream);
		while (scanner.hasNextLine()) {
			// The line is a format argument, not part of the pattern, so braces in it print as
			// they are. Label "probe" and line "ok" give "<time> [probe] PRINT - ok".
			System.out.println(MessageFormat.format("{0} [{1}] PRINT - {2}",
					this.format.format(new Date()), this.label, scanner.nextLine()));
		}
	}
}
