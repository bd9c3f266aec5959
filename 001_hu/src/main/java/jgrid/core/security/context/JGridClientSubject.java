package jgrid.core.security.context;

import javax.security.auth.Subject;

/**
 * The server context element that carries the Subject of the calling grid user.
 */
public interface JGridClientSubject {

	Subject getJGridClientSubject();
}
