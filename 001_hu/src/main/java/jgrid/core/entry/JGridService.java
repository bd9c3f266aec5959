package jgrid.core.entry;

import net.jini.entry.AbstractEntry;

/**
 * Marks a service as a grid service of this framework.
 */
public class JGridService extends AbstractEntry {

	private static final long serialVersionUID = 1L;
}
