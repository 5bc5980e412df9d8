// Stand-in for the JW Player SDK (not served by any registry here): only what the app calls.
package com.longtailvideo.jwplayer.events;

public class ErrorEvent {
    private final String message;

    public ErrorEvent(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
