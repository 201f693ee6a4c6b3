package com.fenlenix.de.utility.logging.impl;

import org.slf4j.helpers.NOPLogger;

/**
 * Logger that drops everything, used until logging is initialised.
 */
public class NoopLogger extends NOPLogger {
}
