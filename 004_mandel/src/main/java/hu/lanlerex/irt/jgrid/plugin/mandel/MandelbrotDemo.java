/*
 * Draws a Mandelbrot image by cutting it into horizontal strips of rows and sending each strip as
 * a MandelTask to a ComputeService. The services are either those found by discovery or one local
 * dummy service. An execute call stores the region and mode, then wakes the RemoteMandelDrawer
 * thread, which starts one DispatcherThread per strip. Each dispatcher records a WorkerObject in
 * WorkerQueue under its service's Uuid, and the TimerThread resends every task still recorded
 * there once its per-second counter reaches the threshold. doStart must run first, because it
 * builds the GUI, the listeners, the drawer and the timer that the other methods use.
 */
package hu.lanlerex.irt.jgrid.plugin.mandel;

import hu.lanlerex.irt.jgrid.browser.plugin.AbstractPlugin;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JTextField;

import jgrid.comp.compute.ComputeService;
import jgrid.comp.compute.TaskControl;
import jgrid.core.entry.ServiceLocation;

import net.jini.config.Configuration;
import net.jini.core.entry.Entry;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceItem;
import net.jini.core.lookup.ServiceTemplate;
import net.jini.id.ReferentUuid;
import net.jini.lease.LeaseRenewalManager;
import net.jini.lookup.LookupCache;
import net.jini.lookup.ServiceDiscoveryEvent;
import net.jini.lookup.ServiceDiscoveryListener;

public class MandelbrotDemo extends AbstractPlugin {

  public RemoteEventListener eventListener = null;
  public Remote eventListenerProxy = null;
  protected volatile boolean ServiceFound=false;
  protected volatile boolean finishDirect=false;
  protected MandelbrotGUI MandelGUI = null;
  protected JLabel MsgLabel;
  protected JLabel ServiceLabel;
  protected JTextField RowNumField;
  protected JTextField TimeoutField;
  protected JProgressBar ProgressBar;
  protected java.lang.Exception TaskException=null;
  /**
   * rowheight and lastrowheight are derived in each fresh draw from height and rownum; the last
   * strip absorbs the remainder of the division.
   */
  protected int rownum=20,rowheight,lastrowheight;
  protected Vector ServiceQueue = new Vector();
  /**
   * Maps a service Uuid to the WorkerObject of the task sent to it. A later task for the same
   * service replaces the earlier entry, so the map holds at most one task per service.
   */
  protected Map WorkerQueue = Collections.synchronizedMap(new HashMap());
  protected volatile boolean ResultReceived=false;
  protected int width;
  protected int height;
  protected double minX;
  protected double minY;
  protected double maxX;
  protected double maxY;
  protected RemoteMandelDrawer myRemoteMandelDrawer=null;
  /**
   * Set by the execute methods and cleared by the drawer once it wakes, so each execute call
   * causes one draw.
   */
  protected volatile boolean DrawRemoteMandel=false;
  /**
   * Counts the ComputeServices currently known, maintained by the discovery listener under
   * synchronizer.
   */
  protected volatile int ServiceNum=0;
  protected final int LOCAL=40;
  protected final int DIRECT=10;
  protected final int BROKERED=20;
  protected final int EXPORTED=30;
  /**
   * Only DIRECT and LOCAL lead to a draw in RemoteMandelDrawer.run; EXPORTED and BROKERED only
   * wake the drawer.
   */
  protected int ExecMode=DIRECT;
  /**
   * Static row counter: each fresh draw adds rownum, and the next fresh draw subtracts the rows
   * still pending in WorkerQueue; initDemo resets it to zero.
   */
  static volatile int ResultCnt = 0;
  protected volatile long Tstart, Tfinish; // execution times

  private static final String COMPONENT   = "demo.Mandelbrot";

  protected ServiceTemplate ComputeTemplate = null;
  protected LookupCache serviceCache = null;
  protected static Configuration config = null;
  protected Object synchronizer = new Object();

  protected TimerThread timer = null;

  static int default_timeout = 10;

  static LeaseRenewalManager leaseMgr = new LeaseRenewalManager();

  /*
   * Discovered ComputeServices, keyed by their service ID.
   */
  final Map computeServices = Collections.synchronizedMap(new HashMap());

  private boolean initialized = false;

  private DummyComputeService dummyComputeService = null;
  private ServiceItem[] dummyServiceItem = null;

  public MandelbrotDemo() {
    super("Mandelbrot Demo", "Mandelbrot set demo for the ComputeServices", null, 4);
  }

  /**
   * Called only from the first initDemo call; it keeps the created listener in cacheListener as
   * well as returning it.
   */
  protected ServiceDiscoveryListener getCacheEventListener() {
    cacheListener = new MyCacheEventListener();
    return cacheListener;
  }

  protected MyCacheEventListener cacheListener;
  /*
   * Accept notification of discovery events. When a ComputeService appears it is
   * stored in computeServices under its service ID and the host counter is increased;
   * when it disappears it is removed and the counter is decreased.
   */
  class MyCacheEventListener implements ServiceDiscoveryListener {

    public MyCacheEventListener() {}

    public void serviceAdded(ServiceDiscoveryEvent ev) {
      ServiceItem postItem = ev.getPostEventServiceItem();

      if (postItem.service instanceof ComputeService) {
        // The containsKey check keeps a repeated add event from counting the same service ID twice
        // in ServiceNum.
        if (computeServices.containsKey(postItem.serviceID)) return;
        computeServices.put(postItem.serviceID, postItem);

    synchronized(synchronizer) {
      ServiceFound=true;
      ServiceLabel.setText((++ServiceNum)+" host(s)");
    }

        doNotify();
      }
    }

    public void serviceRemoved(ServiceDiscoveryEvent ev) {
      if (ev.getPreEventServiceItem().service instanceof ComputeService) {
        computeServices.remove(ev.getPreEventServiceItem().serviceID);

        synchronized(synchronizer) {
          ServiceLabel.setText((--ServiceNum)+" host(s)");
          // ServiceFound is cleared only when the count falls to zero or below, so the drawer's
          // DIRECT path then falls back to initDemo.
          if(ServiceNum<=0) ServiceFound=false;
        }

        doNotify();
      }
    }

    public void serviceChanged(ServiceDiscoveryEvent ev) {}
  }

  /**
   * Wakes one thread waiting on the plugin object's own monitor; the drawer and the timer wait on
   * their own objects, not on this one.
   */
  protected synchronized void doNotify() {
    notify();
  }

  /**
   * Skipping a service that is already queued matters on a resend, because ServiceQueue is not
   * cleared then and every service is enqueued again.
   */
  protected synchronized void enqueue(ComputeService e) { if(!ServiceQueue.contains(e)) ServiceQueue.addElement(e); }

  /**
   * Returns null rather than blocking when no service is free; the dispatch loop treats null as
   * "all services busy".
   */
  protected synchronized ComputeService dequeue() {
    if (ServiceQueue.isEmpty()) return null;
    else return (ComputeService)ServiceQueue.remove(0);
  }

  /**
   * The service must implement ReferentUuid, because its Uuid is the map key; the cast fails
   * otherwise.
   */
  protected synchronized void enqueueWorker(WorkerObject e) {
    net.jini.id.Uuid serviceuuid=((ReferentUuid)e.service).getReferentUuid();
    WorkerQueue.put(serviceuuid,e);
  }

  /**
   * Removes the worker recorded for the service and cancels its task lease through the shared
   * LeaseRenewalManager, so renewal of that lease stops; every exception from the cancel is
   * ignored.
   */
  protected synchronized void removeWorker(ComputeService e) {
    if (WorkerQueue.isEmpty()) return;
    else {
      net.jini.id.Uuid serviceuuid=((ReferentUuid)e).getReferentUuid();
      WorkerObject worker = (WorkerObject)WorkerQueue.remove(serviceuuid);
      try {
        if (worker.control!=null)
          leaseMgr.cancel(worker.control.getLease());
      } catch (java.rmi.RemoteException remoteException) {
      } catch (net.jini.core.lease.UnknownLeaseException unknownLeaseException) {
      } catch (Throwable throwable) {}
    }
  }

  /**
   * Pairs a service with the task sent to it and the TaskControl returned for it; control stays
   * null if execute failed.
   */
  class WorkerObject {
    private ComputeService service;
    MandelTask task;
    TaskControl control;

    WorkerObject(ComputeService service, MandelTask task, TaskControl control) {
      this.service=service;
      this.task=task;
      this.control = control;
    }

    public boolean equals(Object obj) {
      if (!(obj instanceof ReferentUuid))
        return false;
      else
        return ((ReferentUuid)service).getReferentUuid().equals(((ReferentUuid)obj).getReferentUuid());
    }

    public int hashCode() {
      return ((ReferentUuid)service).getReferentUuid().hashCode();
    }
  }

  /**
   * Background thread that performs each requested draw, so the caller of an execute method does
   * not block; it also serves as the monitor the dispatch loop waits on.
   */
  public class RemoteMandelDrawer extends Thread {

    public void run() {
      try {
        System.out.println("RemoteMandelDrawer started.");

        while (true) {

      // Waits on this drawer object until an execute method sets DrawRemoteMandel and calls
      // doNotify; the loop guards against wakeups without a request.
      synchronized(this) {
        while (!DrawRemoteMandel)
          wait();
      }
      DrawRemoteMandel=false;

      if (ServiceFound && ExecMode==DIRECT) drawRemoteMandelDirectWithThreads(null);
      if (ExecMode==LOCAL) drawRemoteMandelDirectWithThreads(null);
      if (ExecMode==DIRECT && !ServiceFound) {
        try {
          // Without known services a DIRECT request only re-runs initDemo, which reports how many
          // services are known; nothing is drawn.
          initDemo();
        } catch (RemoteException e) {
          MsgLabel.setForeground(java.awt.Color.red);
          MsgLabel.setText("RemoteException during service lookup.");
        }
      }
        }
      } catch (InterruptedException e) {
        return;
      } finally {
        System.out.println("RemoteMandelDrawer finished.");
      }
    }

    /**
     * notifyAll on the drawer wakes both the idle wait in run and a dispatch loop waiting for a
     * free service.
     */
    public synchronized void doNotify() {
      notifyAll();
    }

    /**
     * With null tasks it starts a fresh draw and builds the strips from the current region; with
     * an array it resends exactly those tasks. Resends are called from the timer thread, so two
     * dispatch loops can run at once.
     */
    protected void drawRemoteMandelDirectWithThreads(MandelTask tasks[]) {
      int i=0,rows; MandelTask task=null; boolean last=false;
      double dx,dy;
      // dx and dy are the width and height in set coordinates of one pixel.
      dx = (maxX-minX)/width;
      dy = (maxY-minY)/height;

      ServiceItem[] sItem = null;

      boolean resend = (tasks!=null);

      if (!resend) {
        timer.stopTimer();
        // Pending workers from the previous draw are dropped, and their rows are taken off
        // ResultCnt, which is clamped at zero.
        ResultCnt-=WorkerQueue.keySet().size();
        if (ResultCnt<0) ResultCnt = 0;
        WorkerQueue.clear();
        // only the services of this run's mode: the local one, or the remote ones
        ServiceQueue.clear();
      }

      try {
        finishDirect=false;

    if (ExecMode==DIRECT)
      sItem = getServices();
    else
      sItem = getLocalService();


    // Sets the timer threshold in timer ticks of about one second each. getTimeout never returns
    // less than 2.
    if (!resend) timer.treshold = getTimeout();

    // With no services, fresh draws and resends both stop here before any row is sent.
    if (sItem.length==0) {
      MsgLabel.setForeground(java.awt.Color.red);
      MsgLabel.setText("No Compute Service available.");
      return;
    }

        MsgLabel.setForeground(new java.awt.Color(102,102,153));
        if (!resend && ExecMode==DIRECT)
          MsgLabel.setText("Starting execution with "+sItem.length+" services...");
    if (!resend && ExecMode==LOCAL)
      MsgLabel.setText("Starting execution...");

        for (int j=0; j<sItem.length; j++) {
          enqueue((ComputeService)sItem[j].service);
        }

    if (!resend) {
      try {
        // A count below 1 becomes 1 and unparsable text becomes 10, and the corrected value is
        // written back to the field.
        rownum=Integer.valueOf(RowNumField.getText().trim()).intValue();
        if (rownum<1) {
          rownum=1;
          RowNumField.setText("1");
        }
      } catch (java.lang.NumberFormatException e) {
        rownum=10;
        RowNumField.setText("10");
      }
      ResultCnt+=rownum;

          // Example: height 400 and rownum 3 give rowheight 133 and lastrowheight 400-2*133 = 134,
          // so the strips cover all 400 pixels.
          rowheight=(int)((double)height/(double)rownum);
          lastrowheight=height-(rownum-1)*rowheight;
          rows=rownum;
    } else {
      rows = tasks.length;
    }

        ProgressBar.setMaximum(rows);
        ProgressBar.setStringPainted(true);
        ProgressBar.setValue(0);

        MsgLabel.setForeground(new java.awt.Color(102,102,153));
        if (ExecMode==DIRECT) {
          if (resend)
            MsgLabel.setText("Resending rows to hosts currently available...");
          else
            MsgLabel.setText("Sending rows to hosts currently available...");
        }
        else MsgLabel.setText("Processing rows...");

    if (!resend) {
      MandelGUI.clearImage();
      // Tstart and the timer are set only for a fresh draw; a resend keeps the original start
      // time.
      Tstart = System.currentTimeMillis();
      timer.startTimer();
    }

        // Each row takes the next free service; when none is free the loop waits instead of
        // skipping the row.
        while (i<rows) {
          i++;
          dispatch:
          while (true) {
            ComputeService srv = dequeue();
            if (srv!=null) {
        // Restarts counting after a pause without resetting counter, so waiting time before the
        // pause still counts toward the threshold.
        timer.startTimer();

        if (i==rows) last=true;
              if (!resend) {
                // The last strip is anchored to maxY: in the example above it runs from
                // maxY-134*dy to maxY, which equals minY+266*dy, so it meets row 2 exactly.
                if (last) {
                  double baseminY=maxY,basemaxY;
                  baseminY=baseminY-lastrowheight*dy;
                  basemaxY=maxY;
                  task = new MandelTask(i,width,lastrowheight,minX,baseminY,maxX,basemaxY);
                }
                else {
                  // Row i starts (i-1)*rowheight pixels above minY: row 2 of the example spans
                  // minY+133*dy to minY+266*dy.
                  double baseminY=minY+((i-1)*rowheight)*dy,basemaxY;
                  basemaxY=baseminY+rowheight*dy;
                  task = new MandelTask(i,width,rowheight,minX,baseminY,maxX,basemaxY);
                }
              } else
                task = tasks[i-1];
              // Each task is sent on its own thread so a slow remote call does not hold up the
              // remaining rows.
              DispatcherThread dt = new DispatcherThread(srv,task);
              dt.start();

              break;
            } else { //all resource is busy
              do {
                // A result marks a service as free again, so the labelled continue goes back to
                // dequeue for the same row.
                if (ResultReceived) {
                  ResultReceived=false;
                  continue dispatch;
                }

                // The timer is paused during the wait on this drawer object, so the time spent
                // waiting for a free service does not count toward the resend threshold.
                synchronized(this) {
                  timer.pauseTimer();
                  wait();
                }
              } while (!finishDirect);

              // finishDirect is set by executeBrokered; the current draw is abandoned and the flag
              // is cleared for the next run.
              finishDirect=false;
              return;
            }
          }
          ProgressBar.setValue(i);
          // last is set only when i reaches rows.
          if (last) break;
        }
      } catch (InterruptedException e) {
        // stopped while waiting for a free service: the thread's run ends on the kept interrupt
        Thread.currentThread().interrupt();
        return;
      } catch (Exception e) {
        e.printStackTrace();
        System.out.println(e.getMessage());
      }

      MsgLabel.setForeground(new java.awt.Color(102,102,153));
      if (ExecMode==DIRECT) {
        if (!resend)
          MsgLabel.setText("All row was sent to the hosts.");
        else
          MsgLabel.setText("All row was resent to the hosts.");
      }
      else MsgLabel.setText("All row processed.");

      ProgressBar.setStringPainted(false);
      ProgressBar.setValue(0);
    }
  }

  /**
   * Counts roughly one tick per second while started. When the count reaches treshold it resends
   * all recorded tasks and starts counting again from zero.
   */
  class TimerThread extends Thread
  {
    private final int STARTED = 0;
    private final int STOPED = 1;

    /**
     * STOPED means the thread is idle: pauseTimer keeps counter, stopTimer also zeroes it.
     */
    private volatile int state = STOPED;
    private final Object notifier = new Object();

    private int treshold = default_timeout;
    private volatile int counter = 0;

    /**
     * Only a change from stopped to started wakes run; a repeated start leaves counter unchanged.
     */
    public synchronized void startTimer()
    {
      if (state == STARTED)
        return;

      state = STARTED;
      notifyAll();
    }

    public synchronized void restartTimer()
    {
      counter = 0;
    }

    public synchronized void pauseTimer()
    {
      state = STOPED;
    }

    public void stopTimer()
    {
      state = STOPED;
      counter = 0;
    }

    /**
     * Runs on the timer thread, so the resend dispatch also runs on this thread, but outside the
     * timer's monitor: the drawer can start or pause the timer while the resend waits for a free
     * service.
     */
    private void triggerAction()
    {
      Set s = WorkerQueue.keySet();
      MandelTask tasks[];

      // The dispatchers, the listener and the drawer change the map meanwhile.
      synchronized (WorkerQueue) {
        // Iterating a synchronizedMap's key set needs the map's own lock, so the snapshot is taken
        // inside it and the resend runs after the lock is released.
        tasks = new MandelTask[s.size()];
        int index = 0;
        for (Iterator it = s.iterator(); it.hasNext(); ) {
          WorkerObject worker = (WorkerObject)WorkerQueue.get(it.next());
          tasks[index++] = worker.task;
          System.out.println("Row "+worker.task.rownum+" remained uncomputed.");
        }
      }

      if (tasks.length>0)
        myRemoteMandelDrawer.drawRemoteMandelDirectWithThreads(tasks);

      // counter is zeroed only after the resend returns, so the next threshold is measured from
      // the end of the resend.
      counter = 0;
    }

    public void run()
    {
      while (true)
      {
        synchronized(this)
        {
          // An interrupt ends the thread from either wait; doStop relies on this.
          if (state == STOPED)
          {
            try { wait(); }
            catch (InterruptedException e)
            { return; }
          }
        }

        while (state != STOPED)
        {
          synchronized (this)
          {
            counter++;
          }

          // Example: with treshold 10 the check passes on the tenth tick, about ten seconds after
          // counting began.
          if (counter >= treshold)
            triggerAction();

          synchronized (this)
          {
            try { wait(1000); }
            catch (InterruptedException e) { return; }
          }
        }
      }
    }
  }

  /**
   * Sends one task to one host; the finally block records the task even when execute throws, so
   * the timer can resend it later.
   */
  class DispatcherThread extends Thread {
    ComputeService host;
    MandelTask task;
    boolean error=false;

    DispatcherThread(ComputeService host, MandelTask task) {
      this.host=host;
      this.task=task;
    }

    public void run() {
      TaskControl control = null;
      try {
        // The exported listener proxy is the target for this task's remote events; 60000 is passed
        // as the third argument of execute.
        control = host.execute(task,(RemoteEventListener)eventListenerProxy,60000);
      } catch (Exception e) {
        MsgLabel.setForeground(java.awt.Color.red);
        MsgLabel.setText("Error executing task.");
        e.printStackTrace();
        error = true;
      } finally {
        enqueueWorker(new WorkerObject(host,task,control));
    // A successful call's lease is handed to the LeaseRenewalManager to renew for as long as
    // Long.MAX_VALUE allows, until removeWorker cancels it.
    if (!error && control!=null) leaseMgr.renewFor(control.getLease(),Long.MAX_VALUE,null);
      }
    }
  }

  /**
   * Copies the current discovered ServiceItems into an array, so later discovery events do not
   * change it.
   */
  protected ServiceItem[] getServices() {
    return (ServiceItem[])computeServices.values().
    toArray(new ServiceItem[computeServices.values().size()]);
  }

  /**
   * Built once and reused. It wraps the dummy service in a ServiceItem whose ServiceID takes the
   * bits of the dummy's Uuid, so it needs initDemo to have created dummyComputeService.
   */
  protected ServiceItem[] getLocalService() {
    if (dummyServiceItem==null)
      dummyServiceItem = new ServiceItem[] {new ServiceItem(
        new ServiceID(dummyComputeService.getReferentUuid().getMostSignificantBits(),dummyComputeService.getReferentUuid().getLeastSignificantBits()),
                dummyComputeService,null)};
    return dummyServiceItem;
  }

  /*
   * Registers the event and discovery listeners on the first call, then
   * reports the ComputeServices discovered so far.
   */
  public void initDemo() throws java.rmi.RemoteException {
    if (eventListener==null) {
      eventListener = new Listener(this);
      eventListenerProxy=browserContext.exportRemoteEventListener(eventListener);
      ServiceDiscoveryListener listener = getCacheEventListener();
      browserContext.addDiscoveryListener(listener);
  dummyComputeService = new DummyComputeService(eventListener);
    }

    // Resetting the row counter here also covers the re-run from the drawer when no services are
    // known.
    ResultCnt = 0;

    MsgLabel.setForeground(new java.awt.Color(102,102,153));
    MsgLabel.setText("Looking for Compute services...");
    try {
      ServiceItem[] sItem = getServices();
      if (sItem.length>0) {
        MsgLabel.setForeground(new java.awt.Color(102,102,153));
        MsgLabel.setText("Looked up "+sItem.length+" ComputeServices");
        ServiceLabel.setText(ServiceNum+" host(s)");
      }
      else {
        MsgLabel.setForeground(new java.awt.Color(102,102,153));
        MsgLabel.setText("Currently no service is available.");
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public boolean isServiceFound() {
    return ServiceFound;
  }

  /**
   * The four execute methods differ only in the mode they set. The region fields are written
   * before the flag and the wakeup, so the drawer reads the new region.
   */
  public void executeLocal(int width, int height, double minX, double minY, double maxX, double maxY) {
    this.width=width; this.height=height;
    this.minX=minX; this.minY=minY; this.maxX=maxX; this.maxY=maxY;
    DrawRemoteMandel=true;
    ExecMode=LOCAL;
    myRemoteMandelDrawer.doNotify();
  }

  public void executeDirect(int width, int height, double minX, double minY, double maxX, double maxY) {
    this.width=width; this.height=height;
    this.minX=minX; this.minY=minY; this.maxX=maxX; this.maxY=maxY;
    DrawRemoteMandel=true;
    ExecMode=DIRECT;
    myRemoteMandelDrawer.doNotify();
  }

  public void executeExported(int width, int height, double minX, double minY, double maxX, double maxY) {
    this.width=width; this.height=height;
    this.minX=minX; this.minY=minY; this.maxX=maxX; this.maxY=maxY;
    DrawRemoteMandel=true;
    ExecMode=EXPORTED;
    myRemoteMandelDrawer.doNotify();
  }

  public void executeBrokered(int width, int height, double minX, double minY, double maxX, double maxY) {
    this.width=width; this.height=height;
    this.minX=minX; this.minY=minY; this.maxX=maxX; this.maxY=maxY;
    DrawRemoteMandel=true;
    ExecMode=BROKERED;
    // Besides the request, this releases a drawer waiting in the dispatch loop, which returns once
    // woken.
    finishDirect=true;
    myRemoteMandelDrawer.doNotify();
  }

  public void doInit() {}

  protected void doDestroy() {
    MandelGUI.dispose();
  }

  static boolean LARGE = false;
  protected void doStart() {
    int choice = JOptionPane.showOptionDialog(null, "Select window size.", "Window size",
        JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, new String[] {"Small","Large"}, null);
    // Option index 1 is "Large"; closing the dialog returns -1, which selects the small size.
    LARGE = (choice==1);

    try {
      MandelGUI = new MandelbrotGUI(this);

      MsgLabel = MandelGUI.getJiniLabel();
      ServiceLabel = MandelGUI.getInfoLabel();
      RowNumField = MandelGUI.getRowNumField();
      TimeoutField = MandelGUI.getTimeoutField();
      ProgressBar = MandelGUI.getProgressBar();
      MandelGUI.setTimeout(default_timeout);

      MandelGUI.addWindowListener(
                      new java.awt.event.WindowAdapter() {
                          public void windowClosing(java.awt.event.WindowEvent e) {
                            stop();
                          }
                        }
                      );

      // initDemo runs before the drawer and timer exist; a fresh draw needs both, so the threads
      // are started right after.
      initDemo();
    } catch (Exception e) {
      e.printStackTrace();
    }

    this.myRemoteMandelDrawer = new RemoteMandelDrawer();
    myRemoteMandelDrawer.start();

    timer = new TimerThread();
    timer.start();

    MandelGUI.show();
  }
  protected void doStop() {
    // The null check makes a second stop do nothing; the interrupts end both threads through their
    // InterruptedException handlers.
    if (MandelGUI!=null) {
      MandelGUI.dispose();
      myRemoteMandelDrawer.interrupt();
      timer.interrupt();
      MandelGUI=null;
    }
  }

  /**
   * This method parses the "/" separated location string and creates a single
   * ServiceLocation entry from its first four fields.
   */
  protected Entry[] parseLocation(String locationinput) {
    String building = null;
    String floor = null;
    String room = null;
    String host = null;
    String group = null;
    String collection = null;
    Vector collector = new Vector();
    int start = 0, end = -1;
    String loc = locationinput.trim();

    /* Check whether the last character(s) are the "/" character. If yes,
       the last "/" should be thrown away. This solves the "empty last element"
       problem, that case some of the fields are empty strings. */
    while (loc.endsWith("/")) {
      loc = loc.substring(0,loc.length()-1);
    }

    if (loc.equals("")) {
      ServiceLocation temp = new ServiceLocation(null,null,null,null);
      Entry[] result = {temp};
      return result;
    }

    // end starts at -1 so the first field begins at index 0; when no slash remains, end becomes
    // the length and the loop stops after that field.
    while (end != loc.length()) {
      start = end + 1;
      end = loc.indexOf("/", start);
      if (end == -1) {
        end = loc.length();
      }
      collector.add(new String(loc.substring(start, end).trim()));
    }

    /* Pad the collector vector to at least six elements */
    if (collector.size() < 6)
      for (int i = collector.size(); i < 6; i++)
        collector.add(new String(""));

    building = (String)collector.get(0);
    if (building.equals("")) {
      building = null;
    }
    floor = (String)collector.get(1);
    if (floor.equals("")) {
      floor = null;
    }
    room = (String)collector.get(2);
    if (room.equals("")) {
      room = null;
    }
    host = (String)collector.get(3);
    if (host.equals("")) {
      host = null;
    }
    group = (String)collector.get(4);
    if (group.equals("")) {
      group = null;
    }
    collection = (String)collector.get(5);
    if (collection.equals("")) {
      collection = null;
    }

    ServiceLocation location = new ServiceLocation(building,floor,room,host);
    Entry[] result = {location};
    return result;
  }

  /**
   * This method wraps the location attribute set in the GUI into an Entry array.
   */
  protected Entry[] getLocationAttribute() {
    Entry location = MandelGUI.getLocationAttribute();
    Entry[] result = {location};
    return result;
  }

  /**
   * Text that does not parse as an integer, including text with spaces, falls back to
   * default_timeout; values below 2 are raised to 2. Either correction is shown back in the GUI.
   */
  protected int getTimeout() {
    int timeout=2;
    try {
      timeout=Integer.parseInt(TimeoutField.getText());
      if (timeout<2) {
        timeout=2;
        MandelGUI.setTimeout(2);
      }
    } catch (java.lang.NumberFormatException e) {
      timeout=default_timeout;
      MandelGUI.setTimeout(default_timeout);
    }
    return timeout;
  }

}
