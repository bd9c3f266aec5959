/*
 * Remote interface for controlling a submitted batch job identified by its Uuid, including
 * suspending, resuming, cancelling, attaching and detaching.
 */
package hu.lanlerex.irt.jgrid.compute.common;

import java.rmi.Remote;

import jgrid.comp.batch.JobSubmission;

import net.jini.id.Uuid;

public interface RemoteJobSubmission extends Remote
{
    public void suspend(Uuid jobID);
    public void resume(Uuid jobID);
    public void cancel(Uuid jobID);

    public JobSubmission attach(Uuid jobID);
    public void detach(Uuid jobID);
    public void getResultURL(Uuid jobID);

}
