/*
 * Listens for multicast discovery packets on two group/port pairs, one thread per pair, and prints
 * a line of traffic statistics for each packet. main starts a thread for each index below
 * MAXTHREADS, and run joins the group at that index and passes every datagram to PacketInfo with
 * the packet type at the same index. PacketInfo and decodePacket both add each packet's size plus
 * UDP_HEADER_LENGTH to the shared static total Data. They also update the shared bandwidth
 * extremes, computing bandwidth as total bytes over seconds since class load. decodePacket also
 * parses the packet with the Jini discovery classes and prints its contents over several lines.
 */
package hu.lanlerex.irt.jgrid.browser;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.jini.core.lookup.ServiceID;
import net.jini.discovery.IncomingMulticastAnnouncement;
import net.jini.discovery.IncomingMulticastRequest;

/**
 * Listens on the Jini multicast discovery groups and prints traffic
 * statistics for every packet received.
 */
public class NetworkTrafficModel  implements Runnable {

    /**
     * Number of listener threads started by main; MULT_ADDR, MULT_PORT and PACKET_TYPE are indexed
     * from 0 to MAXTHREADS-1, so each must hold at least this many entries.
     */
    static final int    MAXTHREADS     = 2;
    
    static final int    MULTICAST_ANNOUNCE = 1;
    static final int    MULTICAST_REQUEST  = 2;  

    static final String[] MULT_ADDR = {"224.0.1.84",
    		                      "224.0.1.85"};
    static final int[]    MULT_PORT = {4160, 4160};
    /**
     * Packet type each thread reports: index 0 receives announcements and index 1 requests,
     * matching the address and port at the same index.
     */
    static final int[]    PACKET_TYPE = {MULTICAST_ANNOUNCE,
    		                             MULTICAST_REQUEST};

    /**
     * Reference time for every bandwidth figure, taken once when the class loads, so the
     * statistics of all threads are measured from the same start.
     */
    static final long   StartTime = System.currentTimeMillis();
    /**
     * Running byte total shared by all threads, with each packet counting its length plus
     * UDP_HEADER_LENGTH.
     */
    static volatile long       Data = 0;
    /**
     * The extremes start at opposite ends so the first computed bandwidth replaces both; the max
     * starts at Double.MIN_VALUE, the smallest positive double.
     */
    static volatile double min_bandwidth = Double.MAX_VALUE;
    static volatile double max_bandwidth = Double.MIN_VALUE;
    // header bytes added to the length of each received packet
    static final int UDP_HEADER_LENGTH = 66 - 8;
	
    /**
     * Index into the static tables that picks this instance's group, port and packet type.
     */
    int         myIndex = 0;

    public NetworkTrafficModel( int index ){
                myIndex = index;
    }

    /**
     * Parses inPacket as the given type and prints its fields, then the running statistics; a
     * packet that fails to parse prints a stack trace and returns before it is counted.
     */
    public void decodePacket(DatagramPacket inPacket, int inPackType) {
        IncomingMulticastRequest   tpMultRequest = null;
    	IncomingMulticastAnnouncement   tpMultAn = null;
                               
        long        currDate = System.currentTimeMillis();

    	switch (inPackType) {
    	case MULTICAST_ANNOUNCE:
    		try {
    			tpMultAn =
    				new IncomingMulticastAnnouncement(inPacket);
    		} catch (Exception e) { e.printStackTrace(); return; }
    		System.out.println("-----------------------------------------------");
    		System.out.println("Got a MulticastAnnouncement Packet"            );
    		System.out.println("Time:       " + 
    				new java.text.SimpleDateFormat().format(new Date(currDate)));
    		System.out.println("From host:  " +
    				inPacket.getAddress().toString()                           );
    		System.out.println("Service ID: " + tpMultAn.getServiceID()        );
    		System.out.println("Groups:"                                       );
    		String[] tpGroups = tpMultAn.getGroups();
    		if (tpGroups.length == 0) {
    			System.out.println("  No group list.");
    		} else {
    			for (int i = 0; i < tpGroups.length; i++) {
    				// An empty group name is shown as "public".
    				System.out.println("  #" + i + ": " + 
    						((tpGroups[i].equals("")) ? "public" : tpGroups[i]));
    			}
    		}
    		break;
    	case MULTICAST_REQUEST:
    		try {
    			tpMultRequest = 
    				new IncomingMulticastRequest(inPacket);
    		} catch (Exception e) { e.printStackTrace(); return; }
    		System.out.println("-----------------------------------------------");
    		System.out.println("Got a Multicast Request Packet"                );
    		System.out.println("Time:       " + 
    				new java.text.SimpleDateFormat().format(new Date(currDate)));
    		System.out.println("From host:  " +
    				inPacket.getAddress().toString()                           );
    		System.out.println("Respond to: " +
    				tpMultRequest.getAddress().toString()                      );
    		System.out.println("Resp Port:  " + tpMultRequest.getPort()        );
    		System.out.println("Service IDs already heard from:"               );
    		ServiceID[] tpServiceIDs = tpMultRequest.getServiceIDs();
    		if (tpServiceIDs.length == 0) {
    			System.out.println(" None yet."                                ); 
    		} else {
    			for (int i = 0; i < tpServiceIDs.length; i++) {
    				System.out.println("  #" + i + ": " + tpServiceIDs[i]      );
    			}
    		}
    		System.out.println("Groups desired:"                               );
    		tpGroups = tpMultRequest.getGroups();
    		if (tpGroups.length == 0) {
    			System.out.println("  No group list."                            ); 
    		} else {
    			for (int i = 0; i < tpGroups.length; i++) {
    				System.out.println("  #" + i + ": " + 
    						((tpGroups[i].equals("")) ? "public" : tpGroups[i]));
    			}
    		}
    		break;
    	default: break;
    	}   	
        // Counted after printing, so the totals include this packet: a 100-byte packet adds 158
        // bytes.
        Data += inPacket.getLength() + UDP_HEADER_LENGTH;
        // Elapsed time in fractions of a second, so 2500 ms gives 2.5.
        double elapsedtime = (currDate - StartTime) / 1000.0;
        // Average bandwidth since start: with Data at 158 and 2.5 s elapsed this gives 63.2
        // bytes/s. A packet in the same millisecond as StartTime gives elapsedtime 0, so the
        // bandwidth is Infinity.
        double bandwidth = Data / elapsedtime;
        if (bandwidth > max_bandwidth) max_bandwidth = bandwidth;
        if (bandwidth < min_bandwidth) min_bandwidth = bandwidth;
        
        // Inverse of the average bandwidth, in seconds per byte.
        double freq = elapsedtime / (double) Data;
        System.out.println();
        System.out.println("Statistic:");
        System.out.println("Packet length:             " +
            (inPacket.getLength() + UDP_HEADER_LENGTH) + " bytes");
        // Below 1024 bytes the total is shown in bytes only; from 1024 on, it is also shown in KB
        // with three truncated decimals.
        if (Data < 1024) {
        System.out.println("Data generated from start: " +
            Data + " bytes");
        } else {
        System.out.println("Data generated from start: " +
                double3Digit(Data/1024.0) + " KB (" + Data + " bytes)");
        }
        System.out.println("Maximal bandwidth:         " +
            double3Digit(max_bandwidth) + " bytes/s");
        System.out.println("Minimal bandwidth:         " +
                double3Digit(min_bandwidth) + " bytes/s");
        System.out.println("Avarage bandwidth:         " +
                double3Digit(bandwidth) + " bytes/s");
        System.out.println("Data frequency:            " +
                double3Digit(freq) + " s/byte");
        System.out.println();
    }
    
    /**
     * Prints one '|'-separated line per packet in the column order of the header printed by main:
     * time, type, sender, packet size, running total, then max, min and average bandwidth.
     * Synchronized on the class, so calls from the two listener threads run one at a time, neither
     * interleaving output nor updating Data and the extremes at once.
     */
    public static synchronized void PacketInfo(DatagramPacket inPacket,
    	int inPackType) {
    	long        currDate = System.currentTimeMillis();

        String sep = "|";
    	System.out.print(new java.text.SimpleDateFormat().format(new Date(currDate)) + sep);
    	if (inPackType == MULTICAST_ANNOUNCE) {
        	System.out.print("MA" + sep);
        } else {
        	System.out.print("MR" + sep);
        }
        System.out.print(inPacket.getAddress().toString() + sep);
        Data += inPacket.getLength() + UDP_HEADER_LENGTH;
        // Elapsed time in fractions of a second, as in decodePacket.
        double elapsedtime = (currDate - StartTime) / 1000.0;
        double bandwidth = Data / elapsedtime;
        if (bandwidth > max_bandwidth) max_bandwidth = bandwidth;
        if (bandwidth < min_bandwidth) min_bandwidth = bandwidth;
        
        System.out.print((inPacket.getLength() + UDP_HEADER_LENGTH) + sep);
        System.out.print(Data + sep);
        System.out.print(double3Digit(max_bandwidth) + sep);
        System.out.print(double3Digit(min_bandwidth) + sep);
        System.out.println(double3Digit(bandwidth));
    }

    /**
     * Formats num through Double.toString and keeps at most three digits after the point,
     * truncating rather than rounding: 63.2567 gives "63.256", while 63.2 stays "63.2".
     */
    static String double3Digit(double num) {
    	Double dnum = new Double(num);
    	String snum = dnum.toString();
    	String[] num_parts = snum.split("\\.", 3);
    	// values such as Infinity or NaN have no fraction part
    	if (num_parts.length < 2) return snum;
    	String whole = num_parts[0];
    	String digit = num_parts[1];
    	if (digit.length() > 3) digit = digit.substring(0, 3);
    	return whole + "." + digit;
    }

    /**
     * Joins this instance's multicast group and reports each received datagram until an exception
     * ends the loop; the finally block then leaves the group and closes the socket.
     */
    public void run() {
        MulticastSocket     s        = null;
    	InetAddress group = null;
        InetAddress         dest     = null;

        try {
    	    // create multicast socket
    		group = InetAddress.getByName(MULT_ADDR[myIndex]);
    		s = new MulticastSocket(MULT_PORT[myIndex]);

	        // One buffer and one packet are reused for every receive; PacketInfo reads them before
	        // the next receive overwrites them.
	        byte[] buf = new byte[2000];
            
	        s.joinGroup(group);
            DatagramPacket recv = new DatagramPacket(buf, buf.length);

	        for(;;) {
	            s.receive(recv);
                PacketInfo(recv, PACKET_TYPE[myIndex]);
            }

            
        } 
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            // If creating the socket failed, s is null and this cleanup throws, which the catch
            // below only prints.
            try {
                s.leaveGroup(group);
                s.close();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
    
    /**
     * Starts one listener thread per index and prints the table header; main then returns while
     * the threads keep receiving.
     */
    public static void main(String[] args) {
    
        try {
            for (int i = 0; i < MAXTHREADS; i++) {
                (new Thread(new NetworkTrafficModel(i))).start();
                System.out.println("Started thread " + i + 
                    " listening on multicast group " + MULT_ADDR[i] +
                    ", port " + MULT_PORT[i]);
            }
            System.out.println("Started at " + 
                new java.text.SimpleDateFormat().format(new Date(StartTime)));
            System.out.println();
            System.out.println("Time\t\t\tType\tHost\t L   Sum\tMaxBW\tMinBW\tAvgBW");
            System.out.println("-------------------------------------------------------------------------------");
        }
        catch (Exception e) {
            e.printStackTrace();
            System.exit(1);
        }
    }
}
