/*
 * A serializable Principal named by a user id; two principals are equal exactly when their names
 * are equal.
 */
package jgrid.core.security;

import java.io.Serializable;
import java.security.Principal;

/**
 * A user of the grid, by user id.
 */
public class UIDPrincipal implements Principal, Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;


	public UIDPrincipal(String name) {

		this.name = name;
	}


	public String getName() {

		return name;
	}


	public boolean equals(Object other) {

		// The name must not be null, or equals and hashCode throw NullPointerException.
		return (other instanceof UIDPrincipal) && name.equals(((UIDPrincipal) other).name);
	}


	public int hashCode() {

		return name.hashCode();
	}
}
