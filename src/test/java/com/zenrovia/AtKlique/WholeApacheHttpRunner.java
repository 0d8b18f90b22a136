/*
 * Makes Robolectric leave every org.apache.http and org.apache.commons.logging class to the
 * ordinary class loader, so the tests use the copies in the library jars instead of android-all's.
 * For each of three marker classes it opens the jar that holds the class and walks its entries.
 * Each matching class name is added to the do-not-acquire list, on top of the default
 * configuration.
 */
package com.zenrovia.AtKlique;

import java.io.File;
import java.util.Collections;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpResponse;
import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Loads the Apache HTTP client whole from its jars, none of it from android-all, for code that
 * uses DefaultHttpClient's own https scheme.
 */
public class WholeApacheHttpRunner extends RobolectricTestRunner {

	public WholeApacheHttpRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		InstrumentationConfiguration.Builder builder = new InstrumentationConfiguration.Builder(
				super.createClassLoaderConfig(method));
		for (Class<?> inJar : new Class<?>[] { DefaultHttpClient.class, HttpResponse.class, LogFactory.class }) {
			// The code-source location of a loaded class is the jar it came from. Converting
			// through toURI turns percent-encoded characters in the path back into a usable file
			// path.
			try (JarFile jar = new JarFile(new File(inJar.getProtectionDomain().getCodeSource().getLocation().toURI()))) {
				for (JarEntry entry : Collections.list(jar.entries())) {
					String name = entry.getName();
					if (name.endsWith(".class")
							&& (name.startsWith("org/apache/http/") || name.startsWith("org/apache/commons/logging/"))) {
						// This turns "org/apache/http/HttpResponse.class" into
						// "org.apache.http.HttpResponse" by dropping the six characters of
						// ".class" and swapping slashes for dots.
						builder.doNotAcquireClass(name.substring(0, name.length() - 6).replace('/', '.'));
					}
				}
			} catch (Exception e) {
				// If a jar or its location cannot be read, the test run fails while the class
				// loader is being set up.
				throw new IllegalStateException(e);
			}
		}
		return builder.build();
	}
}
