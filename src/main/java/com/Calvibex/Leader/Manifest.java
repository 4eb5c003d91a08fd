/*
 * Holds the push permission name string for this app.
 */
package com.Calvibex.Leader;

public final class Manifest {
    public static final class permission {
		public static final String Leader = "getui.permission.GetuiService.com.Calvibex.Leader";
	}
   }
