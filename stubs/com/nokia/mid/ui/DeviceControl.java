/*
 * Stand-in for the Nokia UI API's DeviceControl, which no host here serves: the phone's backlight.
 * The emulated phone has no backlight, so setLights does nothing visible.
 */
package com.nokia.mid.ui;

public final class DeviceControl {
	public static void setLights( int light, int level ) { }
}
