package jgrid.core.security.registration;

import java.util.Set;

/**
 * A user's registration, among the public credentials of the user's Subject.
 */
public interface Registration {

	/**
	 * @param key For instance "fullname".
	 */
	Object getEntry(String key);


	/**
	 * @return The names of the user's roles.
	 */
	Set getRoleSet();
}
