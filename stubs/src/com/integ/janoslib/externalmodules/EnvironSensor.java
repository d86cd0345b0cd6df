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

    public double getFahrenheit(double celsius) {
        return celsius * 9 / 5 + 32;
    }

    @Override
    public boolean isPresent() {
        return file().exists();
    }

    /** Updated is true when the file gave a reading. */
    @Override
    public void update() {
        try {
            String[] values = Files.readString(file().toPath()).trim().split("\\s+");
            Celsius = Double.parseDouble(values[0]);
            Humidity = Double.parseDouble(values[1]);
            Updated = true;
        } catch (IOException | RuntimeException ex) {
            Updated = false;
        }
    }

    static File file() {
        return new File(System.getProperty("janos.sensor", "Type7E_1.txt"));
    }
}
