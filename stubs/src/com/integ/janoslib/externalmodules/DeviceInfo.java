// Stand-in for the JANOS library's DeviceInfo: an external module.
package com.integ.janoslib.externalmodules;

public abstract class DeviceInfo {
    /** True when the last update() brought a reading. */
    public boolean Updated;

    public abstract boolean isPresent();

    public abstract void update();
}
