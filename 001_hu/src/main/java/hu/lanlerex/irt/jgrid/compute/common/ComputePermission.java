/*
 * Jini AccessPermission subtype; the given string is passed unchanged to the base.
 */
package hu.lanlerex.irt.jgrid.compute.common;

import net.jini.security.AccessPermission;

public class ComputePermission extends AccessPermission {
    public ComputePermission(String s) {
        super(s);
    }
}
