/*
 * Serializable reply to a host's connection request. It is either a rejection with every field
 * null, or an acceptance carrying the files and ranks that the host downloads and then reports
 * back with.
 */
package uk.ac.belveno.vazels.control;

import java.io.File;
import java.io.Serializable;

public class AcceptResultBean implements Serializable {

	private static final long serialVersionUID = 2536867639008956072L;

	public final boolean accepted;
	public final File groupDir;
	public final File confFile;
	public final File protobufFile;

	public final Integer groupRank;
	public final Integer hostRank;

	/**
	 * Both public constructors delegate here, so accepted is true exactly when the five-argument
	 * constructor was used.
	 */
	private AcceptResultBean(boolean accepted, File groupDir, File confFile,
			File protobufFile, Integer groupRank, Integer hostRank) {
		this.accepted = accepted;
		this.groupDir = groupDir;
		this.confFile = confFile;
		this.protobufFile = protobufFile;
		this.groupRank = groupRank;
		this.hostRank = hostRank;
	}

	public AcceptResultBean(File groupDir, File confFile, File protobufFile,
			Integer groupRank, Integer hostRank) {
		this(true, groupDir, confFile, protobufFile, groupRank, hostRank);
	}

	public AcceptResultBean() {
		this(false, null, null, null, null, null);
	}
}
