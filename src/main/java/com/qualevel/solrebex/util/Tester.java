/*
 * Builds lists of Programme objects with only the slug set, for use as sample data.
 */
package com.qualevel.solrebex.util;

import com.qualevel.solrebex.model.solrebex.program.Programme;

import java.util.ArrayList;

public class Tester {

    public static ArrayList<Programme> sampleProgrammes() {
        // rand is in [0, 100), so the list holds between 10 and 109 items. The bound uses the same
        // rand on every pass, so it stays fixed during the loop.
        double rand = Math.random()*100;
        ArrayList<Programme> progs = new ArrayList<>();
        for (int i = 0; i < (int) Math.floor(10+rand); i++){
            Programme p = new Programme();
            p.setSlug("TEST_Prog_"+i);
            progs.add(p);
        }
        return progs;
    }
    /**
     * Slugs carry the total, e.g. set 3 gives TEST_Prog_0/3 to TEST_Prog_2/3; set 0 or less gives
     * an empty list.
     */
    public static ArrayList<Programme> sampleProgrammes(int set) {
        ArrayList<Programme> progs = new ArrayList<>();
        for (int i = 0; i < set; i++) {
            Programme p = new Programme();
            p.setSlug("TEST_Prog_"+i+"/"+set);
            progs.add(p);
        }
        return progs;
    }
}
