// Stand-in for the JANOS library's ExternalDeviceMap: the only module is the environmental
// sensor, which exists while its reading file exists.
package com.integ.janoslib.externalmodules;

public class ExternalDeviceMap {
    private static final EnvironSensor ENVIRON_SENSOR = new EnvironSensor();
    private static volatile boolean _environSensorFound = false;

    public static void update() {
        _environSensorFound = EnvironSensor.file().exists();
    }

    public static DeviceInfo getByType(String type) {
        return "Type7E_1".equals(type) && _environSensorFound ? ENVIRON_SENSOR : null;
    }
}
