/*
 * Lets callers store Ibis receive port identifiers on an allocation and look one up by port name.
 */
package hu.lanlerex.irt.jgrid.compute.common;

import ibis.ipl.ReceivePortIdentifier;

public interface PortIdentifierAccess {
    public ReceivePortIdentifier getReceivePortIdentifier(String rpName);
    public void setReceivePortIdentifiers(ReceivePortIdentifier[] ids);
}
