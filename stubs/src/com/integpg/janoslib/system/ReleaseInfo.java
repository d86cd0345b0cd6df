// Stand-in for the JANOS library's ReleaseInfo: one release and its notes, which nothing here reads.
package com.integpg.janoslib.system;

public class ReleaseInfo {
    public ReleaseInfo(String version, String date) {
    }

    public ReleaseInfo addNote(String note) {
        return this;
    }
}
