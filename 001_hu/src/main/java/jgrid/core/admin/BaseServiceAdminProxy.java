package jgrid.core.admin;

import java.io.Serializable;
import java.rmi.Remote;

/**
 * The base of the admin proxies a service hands out; the calls go to its backend.
 */
public class BaseServiceAdminProxy implements Serializable {

	private static final long serialVersionUID = 1L;

	protected final Remote backend;


	public BaseServiceAdminProxy(Remote backend) {

		this.backend = backend;
	}
}
