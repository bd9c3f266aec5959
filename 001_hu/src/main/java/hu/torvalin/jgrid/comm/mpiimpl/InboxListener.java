/*
 * Callback contract through which the inbox matches, delivers or cancels receives.
 */
package hu.torvalin.jgrid.comm.mpiimpl;

interface InboxListener {

	
	public boolean checkMessage(Envelope message);


	public void onMessage(Envelope message);


	public void abort();
}
