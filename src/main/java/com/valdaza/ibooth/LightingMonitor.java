/*
 * Turns digital output changes into a light-mode label. onIoEvent reads three output channels
 * starting at the configured lighting channel, plus an optional single cleaning channel, stores
 * the result in the static _lightStates and asks IBoothMain to report status, while getLightStatus
 * maps the stored value to a name.
 */
package com.valdaza.ibooth;

import com.integ.janoslib.iolog.IoLogListener;
import com.integpg.system.IoEvent;

public class LightingMonitor implements IoLogListener {
    private static final LightingMonitor INSTANCE = new LightingMonitor();
    
    public static IoLogListener getInstance() {
        return INSTANCE;
    }
    
    private static int _lightStates;
    
    private LightingMonitor() {
    
    }
    
    public static String getLightStatus() {
        System.out.println("_lightStates: " + _lightStates);
        switch (_lightStates) {
            case 1:
                return "Walk In";
            case 4:
                return "Feature";
            case 2:
                return "Trailer";
            case 8:
                return "Cleaning";
            // Values with more than one bit set, such as 3 or 6, and the initial 0 all fall
            // through to Unknown.
            default:
                return "Unknown";
        }
    }

    @Override
    public void onIoEvent(IoEvent ioEvent) {
        System.out.println("lighting monitor ioevent: " + ioEvent.mask);
        // The subtraction binds before the shift and the shift before the mask, so with start
        // channel 5 bits 4 to 6 are tested; if channel 6 turned on, states >> 4 & 7 is 2, which is
        // shown as Trailer.
        if (0 != (ioEvent.mask >> Config.getLightingStartChannel() - 1 & 0x0007)) {
            System.out.println("lighting status changed");
            System.out.println("ioEvent.states = " + ioEvent.states);
            int lightStates = ioEvent.states >> Config.getLightingStartChannel() - 1 & 0x0007; 
            System.out.println("lightStates = " + lightStates);
            // When all three lights are off the value is 0, so the last mode is kept and no report
            // is sent.
            if (0 != lightStates) {
                _lightStates = lightStates;
                IBoothMain.getInstance().reportStatus();
            }
        } else if (-1 != Config.getCleaningLightChannel()) {
            if (0 != (ioEvent.mask >> Config.getCleaningLightChannel() - 1 & 0x0001)) {
                System.out.println("Config.getCleaningLightChannel() = " + Config.getCleaningLightChannel());
                int lightStates = ioEvent.states >> Config.getCleaningLightChannel() - 1 & 0x0001; 
                if (0 != lightStates) {
                    // Shifting the single bit left by 3 gives 8, the value getLightStatus reports
                    // as Cleaning.
                    _lightStates = lightStates << 3;
                    IBoothMain.getInstance().reportStatus();
                }
            }
        }
    }

    @Override
    public void onIoEventsProcessed() {
        
    }

}
