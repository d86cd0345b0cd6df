// Stand-in for the JANOS runtime's ConsoleProcess: this machine is not the device, so the command
// is only printed, never run.
package com.integpg.system;

public class ConsoleProcess {
    public ConsoleProcess(String command) {
        System.out.println("console: " + command);
    }

    public void waitPrompt() {
    }
}
