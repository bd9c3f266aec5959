package jgrid.core.proxy;

import java.rmi.Remote;

/**
 * A smart proxy that can be rebuilt around another backend, such as the backend with new
 * constraints.
 */
public interface CloneableProxy {

	Object clone(Remote backend);
}
