package hu.lanlerex.irt.jgrid.compute;

import hu.torvalin.jgrid.comm.core.test.MyFormatter;

/**
 * The format of the compute service's console log: the record, then its parameters.
 */
public class OutputFormatter extends MyFormatter {
}
