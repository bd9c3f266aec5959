package jgrid.core;

import java.io.Serializable;

/**
 * A record of a service's log kept by its context.
 */
public class LogRecord implements Serializable {

	private static final long serialVersionUID = 1L;
}
