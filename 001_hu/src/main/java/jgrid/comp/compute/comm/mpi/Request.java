package jgrid.comp.compute.comm.mpi;

/**
 * A pending non-blocking operation.
 */
public abstract class Request {

	/**
	 * Milliseconds between two rounds of Waitany.
	 */
	private static final long POLLING_PERIOD = 1;


	/**
	 * @return The status once the operation completed, null before.
	 */
	public abstract Status Test() throws MPIException;


	public abstract Status Wait() throws MPIException;


	public abstract boolean Is_null();


	/**
	 * Waits until one of the requests completes.
	 * 
	 * @param requests The requests to wait for; null entries are skipped.
	 * @return The status of the completed request, its index set to the request's position.
	 */
	public static Status Waitany(Request[] requests) throws MPIException {

		while (true) {
			for (int i = 0; i < requests.length; i++) {
				Status status = (null == requests[i]) ? null : requests[i].Test();
				if (null != status) {
					status.index = i;
					return status;
				}
			}
			try {
				Thread.sleep(POLLING_PERIOD);
			}
			catch (InterruptedException e) {
				throw new MPIException("Operation Interrupted.", e);
			}
		}
	}
}
