package jgrid.core.entry;

import net.jini.entry.AbstractEntry;

/**
 * Where a service runs: its building, floor, room and host, and its country and locality.
 */
public class ServiceLocation extends AbstractEntry {

	private static final long serialVersionUID = 1L;

	public String building;

	public String floor;

	public String room;

	public String host;

	public String country;

	public String locality;


	public ServiceLocation() {
	}


	public ServiceLocation(String building, String floor, String room, String host) {

		this.building = building;
		this.floor = floor;
		this.room = room;
		this.host = host;
	}
}
