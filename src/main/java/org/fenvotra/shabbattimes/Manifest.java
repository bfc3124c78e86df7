/*
 * Holds the app's C2D_MESSAGE permission name as a constant string.
 */
package org.fenvotra.shabbattimes;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "org.fenvotra.shabbattimes.permission.C2D_MESSAGE";
	}
}
