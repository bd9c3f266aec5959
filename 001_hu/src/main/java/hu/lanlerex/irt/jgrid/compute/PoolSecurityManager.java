package hu.lanlerex.irt.jgrid.compute;

import java.rmi.RMISecurityManager;

/**
 * This class implements a Sandbox with the following features:
 * <ul>
 * <li>Prevents threads to stop other worker threads</li>
 * </ul>
 */
public class PoolSecurityManager 
    extends RMISecurityManager
{   
    // The thread group which actually runs the pool
    private ThreadGroup seniorThreadGroup;
    
    
    
    public PoolSecurityManager(ThreadGroup seniorThreadGroup) 
    {
       this.seniorThreadGroup = seniorThreadGroup;
    }

    public PoolSecurityManager() 
    {
       seniorThreadGroup = Thread.currentThread().getThreadGroup();
    }

    
    @Override
    public void checkAccess(Thread t) 
    {
        super.checkAccess(t);
        
        if (!threadGroupAccessAllowed(t.getThreadGroup())) {
            checkPermission(new RuntimePermission("modifyThread"));
        }
    }

    
    @Override
    public void checkAccess(ThreadGroup g) 
    {
        super.checkAccess(g);
        
        if (!threadGroupAccessAllowed(g)) {
            checkPermission(new RuntimePermission("modifyThreadGroup"));
        }
    }

    
    protected synchronized boolean threadGroupAccessAllowed(ThreadGroup g) 
    {
       ThreadGroup tg = Thread.currentThread().getThreadGroup();

       return tg == null ? true : tg.parentOf(g);
    }
    
}
