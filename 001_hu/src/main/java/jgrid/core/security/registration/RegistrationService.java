package jgrid.core.security.registration;

/**
 * The service that keeps the registrations of the grid's users.
 */
public interface RegistrationService {
}
