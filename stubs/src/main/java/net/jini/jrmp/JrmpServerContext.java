/*
 * Stand-in for River's net.jini.jrmp.JrmpServerContext: jsk-resources 2.2.3 names it as a
 * ServerContext provider, but no served River jar holds it, so looking up a server context
 * outside a remote call fails. This project makes no JRMP calls: there is never a JRMP context.
 */
package net.jini.jrmp;

import java.util.Collection;

import net.jini.export.ServerContext;

public class JrmpServerContext implements ServerContext.Spi {

	public Collection getServerContext() {

		return null;
	}
}
