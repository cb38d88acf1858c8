/*
 * Receives a version check's outcome: newer release details, already current, or error text.
 */
package com.welvevia.util;

public interface VersionVerifierCallback{
	public void userHasOldVersion(final String message, final String versionDescription, final String[] newFeatures);
	public void userHasCurrentVersion();
	public void errorCheckingVersion(final String error);
}
