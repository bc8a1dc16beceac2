package org.briviro.test;

import java.lang.reflect.Field;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric never loads javax.* classes into its sandbox: it takes them from the JVM's own
 * class loader, where this project's javax.microedition classes would see their own copies of the
 * runtime (Platform's activity null) and of android. This runner has the sandbox load them too.
 */
public class MidpTestRunner extends RobolectricTestRunner {

	public MidpTestRunner(final Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(final FrameworkMethod method) {
		return new Config(super.createClassLoaderConfig(method));
	}

	private static final class Config extends InstrumentationConfiguration {

		Config(final InstrumentationConfiguration c) {
			super(get(c, "classNameTranslations"), get(c, "interceptedMethods"), get(c, "instrumentedPackages"),
					get(c, "instrumentedClasses"), get(c, "classesToNotAcquire"), get(c, "packagesToNotAcquire"),
					get(c, "classesToNotInstrument"), get(c, "packagesToNotInstrument"),
					get(c, "classesToNotInstrumentRegex"));
		}

		@SuppressWarnings("unchecked")
		private static <T> T get(final InstrumentationConfiguration c, final String name) {
			try {
				final Field f = InstrumentationConfiguration.class.getDeclaredField(name);
				f.setAccessible(true);
				return (T) f.get(c);
			} catch (final ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}

		@Override
		public boolean shouldAcquire(final String name) {
			return name.startsWith("javax.microedition.") && !name.startsWith("javax.microedition.khronos.")
					|| super.shouldAcquire(name);
		}

		// a sandbox of the plain runner, with equal settings, must not be reused for these tests
		@Override
		public boolean equals(final Object o) {
			return o instanceof Config && super.equals(o);
		}

		@Override
		public int hashCode() {
			return super.hashCode() + 1;
		}
	}
}
