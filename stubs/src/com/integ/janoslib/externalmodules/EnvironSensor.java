// Stand-in for the JANOS library's EnvironSensor: no sensor here, so a reading is the text file
// Type7E_1.txt in the working folder (or the file named by system property janos.sensor) holding
// Celsius then relative humidity.
package com.integ.janoslib.externalmodules;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class EnvironSensor extends DeviceInfo {
    public double Celsius;
    public double Humidity;

    private boolean _hasReading = false;

    public double getFahrenheit(double celsius) {
        return celsius * 9 / 5 + 32;
    }

    @Override
    public boolean isPresent() {
        return file().exists();
    }

    /** Updated is true only for a reading that differs from the previous one. */
    @Override
    public void update() {
        try {
            String[] values = Files.readString(file().toPath()).trim().split("\\s+");
            double celsius = Double.parseDouble(values[0]);
            double humidity = Double.parseDouble(values[1]);
            Updated = !_hasReading || celsius != Celsius || humidity != Humidity;
            Celsius = celsius;
            Humidity = humidity;
            _hasReading = true;
        } catch (IOException | RuntimeException ex) {
            Updated = false;
        }
    }

    static File file() {
        return new File(System.getProperty("janos.sensor", "Type7E_1.txt"));
    }
}
