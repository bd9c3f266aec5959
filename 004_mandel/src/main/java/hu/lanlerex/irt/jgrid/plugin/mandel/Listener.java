/*
 * Receives result and error events from compute services and applies them to a MandelbrotDemo. For
 * either kind it shows a message, returns the sending service to the worker queue and signals the
 * drawer through ResultReceived and doNotify. A result row is painted into the image and the
 * shared pending count is decremented; the event that brings it to zero measures the run time,
 * stops the timer and clears the worker queue. The demo reference is transient, so a deserialized
 * copy arrives without it.
 */
package hu.lanlerex.irt.jgrid.plugin.mandel;

import java.awt.Color;
import java.io.IOException;
import java.io.Serializable;
import java.rmi.MarshalledObject;
import java.rmi.RemoteException;

import jgrid.comp.compute.ComputeService;
import jgrid.comp.compute.CouldNotPerformException;

import net.jini.core.event.RemoteEvent;
import net.jini.core.event.RemoteEventListener;

@SuppressWarnings("serial")
public class Listener implements RemoteEventListener, Serializable {

    /**
     * Target of every update; notify assumes it is set.
     */
    transient MandelbrotDemo instance = null;


    public Listener(MandelbrotDemo instance) throws RemoteException {
        this.instance = instance;
    }


    public void notify(RemoteEvent evt) {
        MandelResult mrs = null;
        // Id 7879 is an error (7880 a result), as the compute services send them. Its payload is
        // expected to be the exception; the service that sent it is free again.
        if (evt.getID() == 7879) {
            this.instance.MsgLabel.setForeground(Color.red);
            this.instance.MsgLabel.setText("Error in execution.");
            // The payload sits in the registration-object slot, where the sender put it.
            MarshalledObject mo = evt.getRegistrationObject();
            if (mo == null) {
                System.out.println("Child could not marshallize.");
                // Without a payload a generic CouldNotPerformException is recorded, so the demo
                // still holds a failure.
                this.instance.TaskException = new CouldNotPerformException("TaskException");
            } else {
                try {
                    Object error = mo.get();
                    this.instance.MsgLabel.setText(error.getClass().getName());
                    // The label first shows the class name, then the exception message; the cast
                    // assumes the payload is an Exception.
                    this.instance.TaskException = (Exception) error;
                    this.instance.MsgLabel.setText(this.instance.TaskException.getMessage());
                    this.instance.TaskException.printStackTrace();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                } catch (ClassNotFoundException cnfe) {
                    cnfe.printStackTrace();
                }
            }
            // The sender leaves the set of busy workers and is queued again so it can take more
            // work.
            ComputeService service = (ComputeService) evt.getSource();
            this.instance.removeWorker(service);
            this.instance.enqueue(service);
            this.instance.ResultReceived = true;
            this.instance.myRemoteMandelDrawer.doNotify();
            return;
        }

        
        try {
            MarshalledObject mo = evt.getRegistrationObject();
            if (mo == null) {
                this.instance.MsgLabel.setForeground(Color.red);
                this.instance.MsgLabel.setText("Host could not send result (marshall error).");
                this.instance.TaskException = new CouldNotPerformException("TaskException");
                return;
            }
            mrs = (MandelResult) mo.get();
            ComputeService service = (ComputeService) evt.getSource();
            this.instance.removeWorker(service);
            this.instance.enqueue(service); // enqueue worker
            // The worker is freed, the timer restarted and the drawer signalled before this row is
            // drawn.
            this.instance.timer.restartTimer();
            this.instance.ResultReceived = true;
            this.instance.myRemoteMandelDrawer.doNotify();
            // A negative pending count makes the event free its worker but skip drawing and
            // counting.
            if (MandelbrotDemo.ResultCnt < 0)
                return;
            // Rows are numbered from 1: row 3 with rowheight 40 is drawn from y = (3-1)*40 = 80.
            this.instance.MandelGUI.updateImage(mrs.getResult(), (mrs.getRowNum() - 1) * this.instance.rowheight);
            
            // Results arrive on several threads at once: the decrement and its test are one step.
            synchronized (MandelbrotDemo.class) {
                MandelbrotDemo.ResultCnt--; // decrement the number of pending
                // results
                if (MandelbrotDemo.ResultCnt > 0) {
                    return; // nothing else to do here
                }
            }
            // Reached only by the event that brings the count to zero or below; Tfinish - Tstart
            // gives the run time in ms.
            this.instance.Tfinish = System.currentTimeMillis();
            this.instance.timer.stopTimer();
            this.instance.WorkerQueue.clear();
            long execution_time = this.instance.Tfinish - this.instance.Tstart;
            this.instance.MsgLabel.setForeground(new Color(102, 102, 153));
            // Mode DIRECT is reported as remote and any other mode as local.
            if (this.instance.ExecMode == this.instance.DIRECT) {
                this.instance.MsgLabel.setText("Remote execution finished in " + execution_time + " ms.");
                System.out.println("Remote execution finished in " + execution_time + " ms.");
            } else {
                this.instance.MsgLabel.setText("Local execution finished in " + execution_time + " ms.");
                System.out.println("Local executiosn finished in " + execution_time + " ms.");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            // For failures after the payload was decoded, the row number locates the bad result.
            if (mrs != null)
                System.out.println("*****Error at: " + mrs.getRowNum());
            e.printStackTrace();
        }
    }
}
