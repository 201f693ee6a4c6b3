/*
 * Names the two end-to-end protocol versions a server config can select.
 */
package com.fenlenix.de.motifconnector.config;

public enum EndToEndProtocolVersion {
    V1, V2;
}
