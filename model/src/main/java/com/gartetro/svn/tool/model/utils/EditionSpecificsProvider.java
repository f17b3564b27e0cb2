/*
 * Supplies edition-specific product details (names, version, vendor, website, support contact,
 * license text) by forwarding each EditionSpecifics call to an implementation contributed through
 * an Eclipse extension point. The injector builds it once, as a creatable singleton, and the
 * constructor instantiates each contribution's "class" attribute, keeping the last one that
 * implements the interface. Every getter first calls ensureConfigured, so callers that cannot be
 * sure a contribution exists should check isConfigured to avoid a RuntimeException.
 */
package com.gartetro.svn.tool.model.utils;

import com.gartetro.svn.tool.model.enums.EditionSpecifics;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.e4.core.di.annotations.Creatable;

@Creatable
@Singleton
public class EditionSpecificsProvider implements EditionSpecifics {
	private static final Logger logger = Logger.getLogger(EditionSpecificsProvider.class);

	/**
	 * Stays null when no contribution exists, none implements EditionSpecifics, or instantiation
	 * fails before one is found.
	 */
	private EditionSpecifics delegate = null;

	@Inject
	public EditionSpecificsProvider(IExtensionRegistry exReg) {
		IConfigurationElement[] config = exReg.getConfigurationElementsFor("com.gartetro.svn.tool.subdivision.editionspecifics");
		try {
			// The last contributed EditionSpecifics implementation wins
			for (IConfigurationElement e : config) {
				final Object o = e.createExecutableExtension("class");
				if (o instanceof EditionSpecifics) {
					delegate = (EditionSpecifics) o;
				}
			}
		} catch (CoreException e) {
			// A CoreException ends the loop, so later contributions are not tried; a delegate
			// found earlier is kept, and only the message is logged, not the exception.
			logger.error("Failed to intantiate an edition specifics configuration");
		}
	}

	public boolean isConfigured() {
		if (delegate != null) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean isLimitedEdition() {
		ensureConfigured();
		return delegate.isLimitedEdition();
	}

	@Override
	public String getEditionName() {
		ensureConfigured();
		return delegate.getEditionName();
	}
	
	@Override
	public String getEditionId() {
		ensureConfigured();
		return delegate.getEditionId();
	}

	@Override
	public String getProductName() {
		ensureConfigured();
		return delegate.getProductName();
	}

	@Override
	public String getProductVersion() {
		ensureConfigured();
		return delegate.getProductVersion();
	}

	@Override
	public String getVendorName() {
		ensureConfigured();
		return delegate.getVendorName();
	}

	@Override
	public String getWebsiteUrl() {
		ensureConfigured();
		return delegate.getWebsiteUrl();
	}
	
	private void ensureConfigured() {
		if (delegate == null) {
			throw new RuntimeException("Edition specific configuration was not initialized");
		}
	}

	@Override
	public String getSupportContact() {
		ensureConfigured();
		return delegate.getSupportContact();
	}

	@Override
	public String getLicenseText() {
		ensureConfigured();
		return delegate.getLicenseText();
	}
}
