package harness;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import operator.OperatorServer;

/**
 * Robolectric with the device's network: starts the operator stand-in and installs the network
 * (StandIn) before the tests run, and loads the harness, the stand-in and OkHttp outside the
 * sandbox class loaders, so that they exist once per JVM and the tests talk to the one server the
 * URL factory routes to.
 * <p>
 * Test classes run with {@code @ConscryptMode(ConscryptMode.Mode.OFF)}: with Robolectric's
 * Conscrypt as the JVM's first security provider the JDK's TLS, which plays the device's here,
 * cannot start (its EC parameters come from Conscrypt, which lacks some curves).
 */
public class StandInTestRunner extends RobolectricTestRunner {

	public StandInTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
		ConscryptMode conscrypt = testClass.getAnnotation(ConscryptMode.class);
		if (conscrypt == null || conscrypt.value() != ConscryptMode.Mode.OFF) {
			throw new InitializationError(testClass.getName() + " needs @ConscryptMode(ConscryptMode.Mode.OFF) to reach the stand-in");
		}
		StandIn.server();
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// The classes named too: sandboxes are shared between configurations that differ in their
		// packages only, and the tests' sandbox must be one that leaves these to the JVM.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquireClass(StandIn.class.getName())
				.doNotAcquireClass(OperatorServer.class.getName())
				.doNotAcquirePackage("harness.")
				.doNotAcquirePackage("operator.")
				.doNotAcquirePackage("okhttp3.")
				.doNotAcquirePackage("okio.")
				.build();
	}
}
