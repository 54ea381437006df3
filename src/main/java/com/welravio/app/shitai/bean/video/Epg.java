/*
 * An electronic programme guide: an array of Program entries.
 */
package com.welravio.app.shitai.bean.video;

public class Epg {
    private Program[] programs;

    public Program[] getPrograms() {
        return programs;
    }
}
