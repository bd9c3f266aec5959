/*
 * Extends the oswego PooledExecutor so that a worker thread takes on the priority a task asks for
 * before running it. addThread replaces the base worker with a PriorityWorker, records it in the
 * inherited threads_ map and poolSize_ count, then starts its thread. The worker runs its first
 * task, then keeps pulling tasks from getTask until that returns null. Before running any task
 * that is a ComputeServiceImpl.TaskAdapter, it sets the current thread's priority from that
 * adapter. The priority is never reset, so a later task of another type on the same thread runs at
 * the last priority set.
 */
package hu.lanlerex.irt.jgrid.compute;

import EDU.oswego.cs.dl.util.concurrent.Channel;
import EDU.oswego.cs.dl.util.concurrent.PooledExecutor;

/**
 * An Executor that provides methods to manage and monitor a pool of
 * threads.
 * Modified to change the priority of the worker threads.
 */
public class PooledPriorityExecutor extends PooledExecutor {

    public PooledPriorityExecutor() {
        super();
    }

    public PooledPriorityExecutor(int maxPoolSize) {
        super(maxPoolSize);
    }

    public PooledPriorityExecutor(Channel queue) {
        super(queue);
    }

    public PooledPriorityExecutor(Channel queue, int maxPoolSize) {
        super(queue, maxPoolSize);
    }

    @Override
    protected void addThread(Runnable command) {
        // use a PriorityWorker
        Worker worker = new PriorityWorker(command);
        // The thread comes from the executor's configured factory; the worker is put in threads_
        // and counted in poolSize_ before start, so the entry already exists when the worker's
        // finally block calls workerDone.
        Thread thread = getThreadFactory().newThread(worker);
        threads_.put(worker, thread);
        ++poolSize_;
        thread.start();
    }

    protected class PriorityWorker extends Worker {
        protected PriorityWorker(Runnable firstTask) {
            super(firstTask);
        }

        @Override
        public void run() {
            try {
                // The first task is read and the field cleared, so it runs only once and the
                // worker no longer holds it afterwards.
                Runnable task = firstTask_;
                firstTask_ = null;
                if (task != null) {
                    //modification: set current Thread priority
                    if (task instanceof ComputeServiceImpl.TaskAdapter)
                        Thread.currentThread().setPriority(((ComputeServiceImpl.TaskAdapter)task).getThreadPriority());
                    //end modification
                    task.run();
                    task = null;
                }
                // A null from getTask ends the loop, after which the thread finishes through
                // workerDone.
                while ( (task = getTask()) != null) {
                    //modification: set current Thread priority
                    if (task instanceof ComputeServiceImpl.TaskAdapter)
                        Thread.currentThread().setPriority(((ComputeServiceImpl.TaskAdapter)task).getThreadPriority());
                    //end modification
                    task.run();
                    task = null;
                }
            } catch (InterruptedException ex) { }
            finally {
                // Runs on normal exit, on a swallowed interrupt and on an unchecked exception from
                // a task, so the pool is told about every worker that ends.
                workerDone(this);
            }
        }
    }

}
