package com.gartetro.svn.tool.model.service;

/**
 * Reads settings from the system properties, named "node.key". An unset setting gives the
 * default.
 */
public class SettingsService {
	public static boolean getBoolean(String node, String key, boolean defaultValue) {
		String value = System.getProperty(node + "." + key);
		return value == null ? defaultValue : Boolean.parseBoolean(value);
	}

	public static int getInt(String node, String key, int defaultValue) {
		return Integer.getInteger(node + "." + key, defaultValue);
	}
}
