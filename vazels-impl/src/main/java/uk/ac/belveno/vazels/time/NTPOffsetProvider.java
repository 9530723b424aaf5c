package uk.ac.belveno.vazels.time;

import java.net.InetAddress;

import org.apache.commons.logging.Log;
import org.apache.commons.net.ntp.NTPUDPClient;
import org.apache.commons.net.ntp.TimeInfo;

import uk.ac.belveno.vazels.api.ConfigurationManager;
import uk.ac.belveno.vazels.api.proto.Configuration.TimeServiceSettings;

/**
 * Background task that polls the configured NTP server and stores the most recent clock offset, in
 * milliseconds.
 */
class NTPOffsetProvider implements OffsetProvider {
	private final ConfigurationManager cfgManager;
	private final NTPUDPClient client = new NTPUDPClient();
	private final Log logger;

	public NTPOffsetProvider(ConfigurationManager cfgManager,
			Log logger) {
		this.cfgManager = cfgManager;
		this.logger = logger;
	}
	
	/**
	 * Stays 0 until the first successful poll; the last good offset is kept if a later poll fails.
	 */
	private volatile long offset = 0L;

	@Override
	public long getOffset() {
		return offset;
	}

	@Override
	public void run() {
		// Runs until the thread is interrupted; each pass reads the settings again, so changes to
		// the server or update rate take effect on the next pass.
		while (true) {
			TimeServiceSettings cfgCopy = cfgManager.getTimeServiceSettingsCopy();
			try {
				InetAddress addr = InetAddress.getByName(cfgCopy.getNtpServer());
				int port = cfgCopy.getNtpServerPort();

				// A lost request or reply is given up after one update period, set when the
				// client opens its socket.
				client.setDefaultTimeout((int) cfgCopy.getUpdateRate());
				TimeInfo timeInfo = client.getTime(addr, port);
				timeInfo.computeDetails(); // compute offset/delay if not already
											// done

				offset = timeInfo.getOffset();
			} catch (Exception e) {
				logger.error(e);
			}
			// A failed poll waits as long as a good one before the next try.
			try {
				Thread.sleep(cfgCopy.getUpdateRate());
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
