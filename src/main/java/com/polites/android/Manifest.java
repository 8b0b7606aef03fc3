package com.polites.android;

public final class Manifest {
	public static final class permission {
		/**
		 * Permission name string, scoped under the eu.welvilio.behobia package.
		 */
		public static final String MAPS_RECEIVE="eu.welvilio.behobia.permission.MAPS_RECEIVE";
	}
}
