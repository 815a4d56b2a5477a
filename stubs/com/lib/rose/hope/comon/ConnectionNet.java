package com.lib.rose.hope.comon;

import android.content.Context;

/**
 * Stand-in for the app maker's network library, which no registry serves. MainActivity calls
 * runSer once from onCreate and uses no result; nothing in the app tells what the service does,
 * so this stand-in does nothing and lets the app run.
 */
public class ConnectionNet {
	public static void runSer(Context context) {
	}
}
