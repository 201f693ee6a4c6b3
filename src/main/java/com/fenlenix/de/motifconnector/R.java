package com.fenlenix.de.motifconnector;

public final class R {
    private R()
    {
        // Prevent instantiation
    }
}
