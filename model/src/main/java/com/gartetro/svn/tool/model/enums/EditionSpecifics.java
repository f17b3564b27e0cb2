package com.gartetro.svn.tool.model.enums;

/**
 * Names and limits of one product edition, supplied by an extension contribution.
 */
public interface EditionSpecifics {
	boolean isLimitedEdition();

	String getEditionName();

	String getEditionId();

	String getProductName();

	String getProductVersion();

	String getVendorName();

	String getWebsiteUrl();

	String getSupportContact();

	String getLicenseText();
}
