/*
 * Mutable pair of long values, a stop point and a watch moment, set through the constructor and
 * changed with setters; this code fixes no units, so callers must agree on them.
 */
package com.qualevel.solrebex.model.solrebex;

public class LastWatch {

    private long last_stop_at;
    private long last_watch_on;

    public LastWatch(long last_stop_at, long last_watch_on) {
        this.last_stop_at = last_stop_at;
        this.last_watch_on = last_watch_on;
    }

    public long getLast_stop_at() {
        return last_stop_at;
    }

    public void setLast_stop_at(long last_stop_at) {
        this.last_stop_at = last_stop_at;
    }

    public long getLast_watch_on() {
        return last_watch_on;
    }

    public void setLast_watch_on(long last_watch_on) {
        this.last_watch_on = last_watch_on;
    }

    @Override
    public String toString() {
        return "LastWatch{" +
                "last_stop_at=" + last_stop_at +
                ", last_watch_on=" + last_watch_on +
                '}';
    }
}
