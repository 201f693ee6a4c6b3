package com.fenlenix.de.utility;

public final class R {

    private R() {
        //not called
    }
}
