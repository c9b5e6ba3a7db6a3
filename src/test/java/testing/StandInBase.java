package testing;

import org.junit.Before;

import harness.StandIn;
import operator.OperatorServer;

/**
 * A test class of jobs that reach the operator's stand-in: each test starts from the stand-in's
 * data file (the server itself is the JVM's, started once).
 */
public abstract class StandInBase {

	protected OperatorServer server;

	@Before
	public void resetStandIn() {
		server = StandIn.server();
		server.reset();
	}
}
