// Stand-in for the tracing agent's API.
package com.navercorp.pinpoint.bootstrap.instrument;

public class InstrumentException extends Exception {

    public InstrumentException(Throwable cause) {
        super(cause);
    }
}
