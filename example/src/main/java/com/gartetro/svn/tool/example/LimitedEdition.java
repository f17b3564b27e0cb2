/*
 * Supplies fixed edition values through EditionSpecifics, where every getter returns a constant
 * and the edition is always reported as limited.
 */
package com.gartetro.svn.tool.example;

import com.gartetro.svn.tool.model.enums.EditionSpecifics;

/**
 * The host's edition, contributed in plugin.xml
 */
public class LimitedEdition implements EditionSpecifics {
	/**
	 * Always true, so a provider that reports this value makes the example append "(limited)" to
	 * the printed edition name.
	 */
	public boolean isLimitedEdition() {
		return true;
	}

	public String getEditionName() {
		return "Limited Edition";
	}

	public String getEditionId() {
		return "limited";
	}

	public String getProductName() {
		return "Repository Filter";
	}

	public String getProductVersion() {
		return "1.0.0";
	}

	public String getVendorName() {
		return "Example Host";
	}

	public String getWebsiteUrl() {
		return "https://example.org";
	}

	public String getSupportContact() {
		return "support@example.org";
	}

	public String getLicenseText() {
		return "For trying the library only";
	}
}
