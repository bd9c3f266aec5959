/*
 * JUnit 3 test of ComputeServiceFactory. It builds a Jini configuration from the command-line
 * arguments, creates a local compute service from it and runs a trivial task both synchronously
 * and through spawn. It then destroys the service. main stores the arguments in a static field
 * before starting the Swing test runner, because setUp reads them from there for every test.
 */
package hu.lanlerex.irt.jgrid.compute;

import java.io.Serializable;
import java.rmi.RemoteException;

import jgrid.comp.compute.ComputeService;
import jgrid.comp.compute.HostContext;
import jgrid.comp.compute.Task;
import jgrid.comp.compute.TaskControl;

import junit.framework.TestCase;
import junit.swingui.TestRunner;

import net.jini.config.Configuration;
import net.jini.config.ConfigurationProvider;

public class ComputeServiceFactoryTest extends TestCase
{
    /**
     * Set only by main and read by setUp. It must be assigned before the runner instantiates and
     * runs the tests.
     */
    static String[] args;
    Configuration config = null;
    
    /**
     * The class is public and static with a public no-argument constructor, so it can be created
     * without an enclosing test instance.
     */
    static public class TestTask implements Task
    {
        // This inner class is used as a test case task
        private static final long serialVersionUID = 1744426729866093829L;
        
        public TestTask()
        {            
        }
        
        public void setHostContext(HostContext context)
        {
        }
        
        public Serializable execute()
        {
            // Both assertions below compare against this fixed value of 10.
            return new Integer(10);
        }

        public void suspend() throws RemoteException
        {
        }

        public void resume() throws RemoteException
        {
        }

        public void cancel() throws RemoteException
        {
        }
        
        
    }
    
    //
    // Main
    //
    public static void main(String[] args)
    {
        // The arguments have to be stored before TestRunner.run, because setUp builds the
        // configuration from them.
        ComputeServiceFactoryTest.args = args;
        TestRunner.run(ComputeServiceFactoryTest.class);
    }
    
    
    //
    //
    // The following methods are used for inititalizing and shutting down the test case
    //
    //
    
    @Override
    protected void setUp() throws Exception
    {
        super.setUp();
        // A fresh configuration is built for each test method from the same static arguments.
        config = ConfigurationProvider.getInstance(args);
    }

    @Override
    protected void tearDown() throws Exception
    {
        super.tearDown();
    }
    
    //
    //
    // The following methods are for the actual tests
    // Methods should be named prefaced with "test"
    //
    //
    
    /**
     * Tests the createLocaleService method of class {@link hu.lanlerex.irt.jgrid.compute.ComputeServiceFactory}.
     */
    public void testCreateLocaleService()
    {               
        ComputeService service = null;
        try {
            // If creation throws, fail() ends the test, so service is non-null on the following
            // lines.
            service = ComputeServiceFactory.createLocaleService(config);
        } catch (Exception e) { fail(e.getMessage()); }
        
        Object result = null;
        try 
        {
            // Synchronous path: the locale proxy passes the task straight to executeLocale and
            // returns its result, expected to be Integer 10.
            result = service.execute(new TestTask());
        } catch (Exception e) { fail(e.getMessage()); }

        assertNotNull(result);
        assertEquals(result, new Integer(10));
        
        Object proxy = null;
        try
        {                 
            // The object returned by spawn is used as both a Task and a TaskControl, so the test
            // relies on it implementing both interfaces.
            proxy = service.spawn(new TestTask(), 60000);
            // execute is called directly on the spawned proxy, which must produce the same value
            // of 10 as the synchronous call.
            result = ((Task)proxy).execute();
            assertNotNull(result);
            assertEquals(result, new Integer(10));
            ((TaskControl)proxy).cancel();
            
        } catch (Exception e) { 
            e.printStackTrace();
            fail(e.getMessage()); 
        }
        
        // This works because the proxy returned by the factory implements ReferentUuid, giving
        // back the Uuid under which the service and exporter were stored.
        ComputeServiceFactory.destroyLocaleService(service);
    }
    
    /**
     * Tests the destroyLocaleService method of class {@link hu.lanlerex.irt.jgrid.compute.ComputeServiceFactory}.
     */
    public void testDestroyLocaleService()
    {
    }

}
