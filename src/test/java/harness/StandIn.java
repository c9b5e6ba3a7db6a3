package harness;

import operator.OperatorServer;

/**
 * The operator's stand-in server (stubs/operator) for the tests: started on first use, once per
 * JVM, with the device's network (DeviceNetwork) routing the app's "*.example" hosts to it. Tests
 * reach it through {@link StandInTestRunner}, which keeps this package, the server and OkHttp out
 * of Robolectric's sandboxes so that every sandbox sees the same server and network.
 */
public final class StandIn {

	private static OperatorServer server;

	private StandIn() {
	}

	public static synchronized OperatorServer server() {
		if (server == null) {
			try {
				OperatorServer started = OperatorServer.start();
				DeviceNetwork.install(started.port(), started.certificate());
				server = started;
			} catch (Exception e) {
				throw new IllegalStateException("cannot start the operator stand-in", e);
			}
		}
		return server;
	}
}
