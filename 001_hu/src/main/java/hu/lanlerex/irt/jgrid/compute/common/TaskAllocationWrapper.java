/*
 * Static helpers that reach the port identifier methods of a TaskAllocation by casting it to
 * PortIdentifierAccess.
 */
package hu.lanlerex.irt.jgrid.compute.common;

import ibis.ipl.ReceivePortIdentifier;

import jgrid.comp.compute.TaskAllocation;

public class TaskAllocationWrapper {

    public static void setReceivePortIdentifiers(TaskAllocation allocation, ReceivePortIdentifier[] ids) {
        // Any failure here, including a ClassCastException for an allocation without that
        // interface, propagates to the caller.
        PortIdentifierAccess proxy= (PortIdentifierAccess) allocation;
        proxy.setReceivePortIdentifiers(ids);
    }

    public static ReceivePortIdentifier getReceivePortIdentifier(TaskAllocation source, String rpName) {
        // Unlike the setter, the getter catches any exception, prints its stack trace and returns
        // null. A null result can therefore mean either no identifier under that name or a failed
        // lookup.
        ReceivePortIdentifier id=null;        try {
            PortIdentifierAccess proxy = (PortIdentifierAccess) source;
            id=proxy.getReceivePortIdentifier(rpName);
        }        catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }
}
