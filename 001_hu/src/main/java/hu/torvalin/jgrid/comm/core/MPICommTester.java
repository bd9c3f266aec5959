/*
 * JUnit 3 test that runs MPI-style tasks on threads inside one process, all addressed to the local
 * host and one port. setUp builds a configuration naming that port and the MPITaskAddressFactory,
 * then starts a Messenger from it. Each test pairs every task with an MPIImpl over a shared
 * address array, starts each task on its own thread, waits on a CountNotifier and then pauses a
 * few seconds. tearDown shuts the messenger down and calls Messenger.cleanUp, and suite builds one
 * case per test, each on its own port.
 */
package hu.torvalin.jgrid.comm.core;

import hu.torvalin.jgrid.comm.core.test.Context;
import hu.torvalin.jgrid.comm.core.test.CountNotifier;
import hu.torvalin.jgrid.comm.core.test.HelloWorld;
import hu.torvalin.jgrid.comm.core.test.MyFormatter;
import hu.torvalin.jgrid.comm.core.test.Task;
import hu.torvalin.jgrid.comm.core.test.WaitAnyTask;
import hu.torvalin.jgrid.comm.mpiimpl.MPIImpl;
import hu.torvalin.jgrid.comm.mpiimpl.MPITaskAddress;
import hu.torvalin.jgrid.comm.mpiimpl.MPITaskAddressFactory;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Properties;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import jgrid.comp.compute.comm.mpi.MPI;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestResult;
import junit.framework.TestSuite;

import net.jini.id.UuidFactory;

public class MPICommTester extends TestCase {
    /**
     * Seconds to pause after the tasks report back; one dot is printed per second.
     */
    private static final int DELAY_PERIOD = 5;
    private String localhost;
    private int port;
    Messenger messenger;


    static {
        Handler[] handlers;

        LogManager.getLogManager();

        Logger root = Logger.getLogger( "");
        handlers = root.getHandlers();
        if ( handlers != null) {
            for ( int i = 0; i < handlers.length; i++) {
                handlers[i].setFormatter( new MyFormatter());
            }
        }
    }

    Logger log = Logger.getLogger( getClass().getName());

    /**
     * The port is both the dispatcher's listening port set in setUp and the port in every task
     * address, so the addresses point back at this process.
     */
    public MPICommTester( String tcname, int port) throws UnknownHostException {
        super( tcname);
        this.port = port;
        localhost = InetAddress.getLocalHost().getHostAddress();
        log.log( Level.FINER, "Creating testcase", new Object[] {
                tcname,
                InetAddress.getLocalHost(),
                localhost,
                new Integer( port)
        });
    }

    public void setUp() {
        log.fine( "Setting up testcase...");
        Properties config = new Properties();
        // Both keys are prefixed with the MessageDispatcher class name, which is how that class
        // reads its local port and address factory.
        config.put( MessageDispatcher.class.getName() + ".localPort", Integer.toString( port));
        config.put( MessageDispatcher.class.getName() + ".addressFactoryClass",
                MPITaskAddressFactory.class.getName());
        try {
            messenger = Messenger.getInstance( config);
            messenger.start();
        } catch ( IOException ioe) {
            ioe.printStackTrace( System.err);
        } catch ( ClassNotFoundException e) {
            e.printStackTrace();
        } catch ( InstantiationException e) {
            e.printStackTrace();
        } catch ( IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public void tearDown() {
        log.fine( "Tearing down testcase...");
        messenger.shutdown();
        messenger = null;
        // Runs after shutdown and after the field is dropped, so each case ends with its messenger
        // stopped before the next setUp calls getInstance again.
        Messenger.cleanUp();
    }

    public void testHelloWorld() {
        int rank;
        MPI [] mpi;
        MPITaskAddress[] ta;
        Task [] t;
        CountNotifier n;
        Thread x;
        rank = 0;

        log.info( getClass().getName() + ": Testcase starting...");
        // The notifier count equals the number of tasks, two.
        n = new CountNotifier( 2);
        t = new Task[] {
                new HelloWorld( "Elso", n),
                new HelloWorld( "Masodik", n)
        };
        // Both addresses share host and port and differ only by a generated UUID and by rank, 0
        // and 1.
        ta = new MPITaskAddress[] {
                new MPITaskAddress( localhost, port, UuidFactory.generate(), rank++),
                new MPITaskAddress( localhost, port, UuidFactory.generate(), rank++)
        };
        for ( int i = 0; i < ta.length; i++) {
            log.finest( "ta[" + i + "]: " + ta[i].getRank());
        }
        // The last argument is 1 for the first MPIImpl and 0 for the second. So task Elso gets
        // rank argument 1 and Masodik gets 0, the reverse of the address order.
        mpi = new MPI[] {
                new MPIImpl( messenger, ta,1),
                new MPIImpl( messenger, ta,0)
        };
        for ( int i = 0; i < t.length; i++) {
            t[i].setExecutionContext( new Context( mpi[i]));
            x = new Thread( t[i]);
            x.start();
        }

        // An interrupt while waiting is ignored, and the test goes on to the delay.
        try {
            n.await();
        } catch ( InterruptedException e1) {
        }
        System.out.flush();
        delayTermination( DELAY_PERIOD);
        System.out.flush();
        log.info( "Testcase done.");
    }
    
    public void testWaitAny () {
        // N counts the senders. With the receiver the test runs N + 1 = 8 tasks, and each
        // WaitAnyTask is given a messageCount of 4.
        int N = 7;
        int messageCount = 4;
        int rank;
        MPI [] mpi;
        MPITaskAddress[] ta;
        Task [] t;
        CountNotifier notifier;
        Thread x;
        
        log.info( getClass().getName() + ": Testcase starting...");
        notifier = new CountNotifier( N+1);
        t = new Task[] {
                new WaitAnyTask( "Receiver", notifier, messageCount),
                new WaitAnyTask( "Sender1", notifier, messageCount),
                new WaitAnyTask( "Sender2", notifier, messageCount),
                new WaitAnyTask( "Sender3", notifier, messageCount),
                new WaitAnyTask( "Sender4", notifier, messageCount),
                new WaitAnyTask( "Sender5", notifier, messageCount),
                new WaitAnyTask( "Sender6", notifier, messageCount),
                new WaitAnyTask( "Sender7", notifier, messageCount)
        };
        rank = 0;
        ta = new MPITaskAddress[] {
                new MPITaskAddress( localhost, port, UuidFactory.generate(), rank++),
                new MPITaskAddress( localhost, port, UuidFactory.generate(), rank++),
                new MPITaskAddress( localhost, port, UuidFactory.generate(), rank++),
                new MPITaskAddress( localhost, port, UuidFactory.generate(), rank++),
                new MPITaskAddress( localhost, port, UuidFactory.generate(), rank++),
                new MPITaskAddress( localhost, port, UuidFactory.generate(), rank++),
                new MPITaskAddress( localhost, port, UuidFactory.generate(), rank++),
                new MPITaskAddress( localhost, port, UuidFactory.generate(), rank++)
        };
        // rank restarts at 0, so mpi[i] gets rank i, matching ta[i] and t[i]. The receiver is rank
        // 0 and Sender1 to Sender7 are ranks 1 to 7.
        rank = 0;
        mpi = new MPI[] {
                new MPIImpl( messenger, ta, rank++),
                new MPIImpl( messenger, ta, rank++),
                new MPIImpl( messenger, ta, rank++),
                new MPIImpl( messenger, ta, rank++),
                new MPIImpl( messenger, ta, rank++),
                new MPIImpl( messenger, ta, rank++),
                new MPIImpl( messenger, ta, rank++),
                new MPIImpl( messenger, ta, rank++)
        };
        for ( int i = 0; i < t.length; i++) {
            t[i].setExecutionContext( new Context( mpi[i]));
            x = new Thread( t[i], "Task-" + i);
            x.start();
        }

        try {
            notifier.await();
        } catch ( InterruptedException e1) {
        }
        System.out.flush();
        delayTermination( DELAY_PERIOD);
        log.info( "Testcase done.");        
    }

    /**
     * Sleeps one second per step and prints a dot each time, so a time of 5 pauses about five
     * seconds. An interrupt only cuts the current step short.
     */
    private void delayTermination( int time) {
        System.out.print( "Testcase will terminate in " + time + " seconds ");
        for ( int i = 0; i < time; i++) {
            try {
                Thread.sleep( 1000);
            } catch ( InterruptedException e) {
            }
            System.out.print( '.');
        }
        System.out.println();
    }

    /**
     * Runs the suite without a JUnit runner and prints the TestResult summary.
     */
    public static void main( String [] args) {
        TestResult result = new TestResult();
        suite().run( result);
        System.out.println( result.toString());
    }

    /**
     * The two cases use ports 4242 and 8484. If the local host can't be resolved, that case is
     * left out of the suite rather than failing.
     */
    public static Test suite() {
        TestSuite ts = new TestSuite();
        try {
            ts.addTest( new MPICommTester( "testHelloWorld", 4242));
        } catch ( UnknownHostException uhe) {
        }
        try {
            ts.addTest( new MPICommTester( "testWaitAny", 8484));
        } catch ( UnknownHostException uhe) {
        }
        return ts;
    }
}
