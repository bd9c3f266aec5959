/*
 * Stand-in for ibis.ipl.StaticProperties of the Ibis 1.x library (see Ibis): the properties asked
 * of an instance or port type. This stand-in keeps them; its ports are all reliable TCP.
 */
package ibis.ipl;

import java.util.Properties;

public class StaticProperties {

	private final Properties properties = new Properties();


	public void add(String key, String value) {

		properties.setProperty(key, value);
	}
}
