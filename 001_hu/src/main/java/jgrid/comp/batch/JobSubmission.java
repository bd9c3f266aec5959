package jgrid.comp.batch;

/**
 * A job handed to a batch system.
 */
public interface JobSubmission {
}
