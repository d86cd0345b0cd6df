// Stand-in for the JANOS runtime's IoEvent: one change of the relay outputs.
package com.integpg.system;

public class IoEvent {
    /** The outputs that changed (bit 0 = output 1). */
    public final int mask;
    /** All output states after the change. */
    public final int states;

    public IoEvent(int mask, int states) {
        this.mask = mask;
        this.states = states;
    }
}
