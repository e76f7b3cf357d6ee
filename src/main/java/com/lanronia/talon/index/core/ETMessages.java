/*
 * Holds externalized message strings as public static fields, which NLS fills from the bundle
 * named by BUNDLE_NAME when the class loads.
 */
package com.lanronia.talon.index.core;

import org.eclipse.osgi.util.NLS;

/**
 * Externalized String utility class 
 */
public final class ETMessages extends NLS {
	
	private static final String BUNDLE_NAME =
	     "com.lanronia.talon.index.core.ETMessages";	 //$NON-NLS-1$

	public static String ETIndexerJob_ProblemsParsingFile;
	
	public static String ETResourceObject_0;
	
	public static String ETMemoryIndex_0;



	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, ETMessages.class);
	}

	/**
	 * The private constructor blocks instantiation; only the static fields are read.
	 */
	private ETMessages() {
		//not called
	}
}
