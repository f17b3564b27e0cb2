/*
 * Checks that EditionSpecificsProvider forwards each EditionSpecifics getter to the class a
 * registry contribution names. It also checks that every getter fails with a plain
 * RuntimeException when nothing is contributed. Both tests walk the interface's getters by
 * reflection, so a getter added to the interface is covered without changing the tests.
 */
package com.gartetro.svn.tool.model.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.gartetro.svn.tool.model.enums.EditionSpecifics;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.junit.Test;

public class EditionSpecificsProviderTest {
	/** The host's implementation, named in edition/plugin.xml. Every getter answers differently. */
	public static class TestEdition implements EditionSpecifics {
		public boolean isLimitedEdition() { return true; }
		public String getEditionName() { return "Test Edition"; }
		public String getEditionId() { return "test"; }
		public String getProductName() { return "Test Product"; }
		public String getProductVersion() { return "1.2.3"; }
		public String getVendorName() { return "Test Vendor"; }
		public String getWebsiteUrl() { return "https://example.org"; }
		public String getSupportContact() { return "support@example.org"; }
		public String getLicenseText() { return "Test licence"; }
	}

	@Test
	public void forwardsToContributedEdition() throws Exception {
		Object master = new Object();
		// The registry is created with master as its master token, and addContribution is given
		// that same object as its key.
		IExtensionRegistry registry = RegistryFactory.createRegistry(null, master, new Object());
		try (InputStream in = EditionSpecificsProviderTest.class.getResourceAsStream("/edition/plugin.xml")) {
			registry.addContribution(in, ContributorFactorySimple.createContributor("com.gartetro.svn.tool.subdivision"),
				false, "edition", null, master);
		}
		IEclipseContext context = EclipseContextFactory.create();
		context.set(IExtensionRegistry.class, registry);
		// The provider gets the registry by injection from this context.
		EditionSpecificsProvider provider = ContextInjectionFactory.make(EditionSpecificsProvider.class, context);

		assertTrue(provider.isConfigured());
		TestEdition expected = new TestEdition();
		// getMethods on an interface lists only the interface's own methods, so each invoke hits a
		// getter the provider implements.
		for (Method getter : EditionSpecifics.class.getMethods()) {
			assertEquals(getter.getName(), getter.invoke(expected), getter.invoke(provider));
		}
	}

	@Test
	public void failsWithoutContribution() throws Exception {
		// Built directly: the shared injector keeps one instance of this @Singleton class.
		EditionSpecificsProvider provider = new EditionSpecificsProvider(
			RegistryFactory.createRegistry(null, new Object(), new Object()));
		assertFalse(provider.isConfigured());
		for (Method getter : EditionSpecifics.class.getMethods()) {
			try {
				getter.invoke(provider);
				throw new AssertionError(getter.getName() + " answered");
			} catch (InvocationTargetException e) {
				// The exact class must match, not a subclass. Reflection wraps what the getter
				// throws, and the AssertionError above is not an InvocationTargetException, so it
				// escapes the catch.
				assertEquals(getter.getName(), RuntimeException.class, e.getCause().getClass());
			}
		}
	}
}
