/*
 * Runs client tasks on a pooled set of worker threads in four modes: synchronous calls,
 * asynchronous runs that report back through a remote event, spawned tasks whose methods are
 * invoked later, and allocations that wait to be prepared and started as ranked processes. Each
 * request is wrapped in a TaskAdapter subclass and stored in TaskToAdapterMapping under a freshly
 * generated Uuid; that map is the shared registry that lease calls, control calls, monitoring and
 * restart all consult. Non-synchronous tasks get a lease from LocalLandlordImpl, and a
 * LeaseWatcher thread cancels any task whose lease has passed. Adapters remove themselves from the
 * map when their worker finishes, which also wakes prepareRestart. init must run first: it reads
 * the configuration, then builds the pool, messenger, landlord, monitors and trace stream server
 * in that order.
 */
package hu.lanlerex.irt.jgrid.compute;

import EDU.oswego.cs.dl.util.concurrent.BoundedBuffer;
import EDU.oswego.cs.dl.util.concurrent.Callable;
import EDU.oswego.cs.dl.util.concurrent.FutureResult;
import EDU.oswego.cs.dl.util.concurrent.PooledExecutor;
import EDU.oswego.cs.dl.util.concurrent.ThreadFactory;

import com.sun.jini.config.Config;
import com.sun.jini.landlord.FixedLeasePeriodPolicy;
import com.sun.jini.landlord.Landlord;
import com.sun.jini.landlord.LandlordUtil;
import com.sun.jini.landlord.LeaseFactory;
import com.sun.jini.landlord.LeasePeriodPolicy;
import com.sun.jini.landlord.LeasedResource;
import com.sun.jini.landlord.LocalLandlord;
import com.sun.jini.proxy.MarshalledWrapper;

import hu.torvalin.jgrid.comm.core.Messenger;
import hu.torvalin.jgrid.comm.mpiimpl.MPIImpl;
import hu.torvalin.jgrid.comm.mpiimpl.MPITaskAddress;
import hu.lanlerex.irt.jgrid.compute.common.ComputeServiceAdminProxy;
import hu.lanlerex.irt.jgrid.compute.common.ComputeServiceContext;
import hu.lanlerex.irt.jgrid.compute.common.LocaleComputeService;
import hu.lanlerex.irt.jgrid.compute.common.MarshalledTaskWrapper;
import hu.lanlerex.irt.jgrid.compute.common.RemoteComputeService;
import hu.lanlerex.irt.jgrid.compute.common.RemoteComputeServiceAdmin;
import hu.lanlerex.irt.jgrid.compute.common.RemoteFileInputStream;
import hu.lanlerex.irt.jgrid.compute.common.ServiceMonitorProxy;
import hu.lanlerex.irt.jgrid.compute.common.TaskAllocationProxy;
import hu.lanlerex.irt.jgrid.compute.common.TaskAllocationWrapper;
import hu.lanlerex.irt.jgrid.compute.common.TaskControlProxy;
import hu.lanlerex.irt.jgrid.compute.ibis.mpj.MPJ;
import hu.lanlerex.irt.jgrid.compute.ibis.mpj.MPJException;
import hu.lanlerex.irt.jgrid.compute.ibis.mpj.MPJWrapper;
import hu.lanlerex.irt.jgrid.compute.monitor.JMonitor;
import hu.lanlerex.irt.jgrid.util.fileutils.FileUtilities;

import ibis.ipl.ReceivePortIdentifier;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.UnknownHostException;
import java.rmi.MarshalledObject;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.ServerNotActiveException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.logging.SocketHandler;

import javax.security.auth.Subject;

import jgrid.comp.Controllable;
import jgrid.comp.compute.AllocationTable;
import jgrid.comp.compute.Checkpointable;
import jgrid.comp.compute.CouldNotPerformException;
import jgrid.comp.compute.FileContext;
import jgrid.comp.compute.HostContext;
import jgrid.comp.compute.Task;
import jgrid.comp.compute.TaskAllocation;
import jgrid.comp.compute.TaskControl;
import jgrid.comp.compute.TaskDescriptor;
import jgrid.comp.compute.TaskException;
import jgrid.comp.compute.TaskInformation;
import jgrid.comp.compute.TaskRecord;
import jgrid.comp.compute.comm.mpi.MPI;
import jgrid.comp.compute.comm.mpi.MPIException;
import jgrid.comp.compute.monitor.GRMMonitor;
import jgrid.core.AbstractServiceBackend;
import jgrid.core.ServiceContext;
import jgrid.core.proxy.ConstrainableProxyFactory;
import jgrid.core.proxy.ProxyVerifier;
import jgrid.core.security.UIDPrincipal;
import jgrid.core.security.context.JGridClientSubject;
import jgrid.core.security.registration.Registration;
import jgrid.monitoring.CpuInfo;
import jgrid.monitoring.MemoryInfo;
import jgrid.monitoring.MonitoringKeys;
import jgrid.monitoring.ServiceMonitor;
import jgrid.monitoring.SystemInfo;

import net.jini.config.Configuration;
import net.jini.config.ConfigurationException;
import net.jini.config.ConfigurationProvider;
import net.jini.core.event.EventRegistration;
import net.jini.core.event.RemoteEvent;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.event.UnknownEventException;
import net.jini.core.lease.Lease;
import net.jini.core.lease.LeaseDeniedException;
import net.jini.core.lease.UnknownLeaseException;
import net.jini.core.lookup.ServiceID;
import net.jini.export.Exporter;
import net.jini.export.ServerContext;
import net.jini.id.Uuid;
import net.jini.id.UuidFactory;
import net.jini.io.context.ClientHost;
import net.jini.security.TrustVerifier;

/**
 * The core component of the JGrid Compute Service. This class should provide
 * the backend functionality of the grid service.
 *
 * This class monitors executed tasks, and manages threads.
 * The service uses a thread pool to execute tasks.
 */
public class ComputeServiceImpl extends AbstractServiceBackend implements
                                                                                    RemoteComputeService,
                                                                                    LocaleComputeService,
                                                                                    RemoteComputeServiceAdmin,
                                                                                    ErrorListener {

  /**
   * Sequence number for the task result event.
   */
  protected long ResultSeqNum = 1;
  /**
   * The main worker pool for tasks.
   */
  protected PooledExecutor executor = null;
  /**
   * The default worker thread count.
   */
  protected final int DEFAULT_THREAD_NUM = 10;
  /**
   * The default worker thread priority.
   */
  protected final int DEFAULT_THREAD_PRIORITY = 4;
  /**
   * The default logging component name.
   */
  protected final String COMPONENT = "hu.lanlerex.irt.jgrid.ComputeServiceImpl";
  /**
   * The default minimum pool size.
   */
  protected final int DEFAULT_MINPOOLSIZE = 1;
  /**
   * The default maximum pool size.
   */
  protected final int DEFAULT_MAXPOOLSIZE = 10;
  /**
   * The default thread keep alive time.
   */
  protected final long DEFAULT_KEEPALIVETIME = 60000;
  /**
   * The default output URL.
   */
  protected final String DEFAULT_OUTPUTURL = "http://localhost/";
  /**
   * The default host adress.
   */
  protected final String DEFAULT_HOST = "localhost";
  /**
   * The default communication port.
   */
  protected final int DEFAULT_COMMPORT = 44444;
  /**
   * The default address factory class.
   */
  protected final String DEFAULT_ADDRESS_FACTORY = "hu.torvalin.jgrid.comm.mpiimpl.MPITaskAddressFactory";
  /**
   * The TaskAddressFactory used by the Messenger.
   */
  protected String addressFactory = DEFAULT_ADDRESS_FACTORY;
  /**
   * The minimum size of the worker pool.
   */
  protected int minPoolSize = DEFAULT_MINPOOLSIZE;
  /**
   * The maximum size of the worker pool.
   */
  protected int maxPoolSize = DEFAULT_MAXPOOLSIZE;
  /**
   * The keep alive time of idle worker threads.
   */
  protected long threadKeepAliveTime = DEFAULT_KEEPALIVETIME;
  /**
   * The priority of all worker threads.
   */
  protected int workerThreadPriority = DEFAULT_THREAD_PRIORITY;
  /**
   * The output URL.
   */
  protected String outputURL = "";
  /**
   * The property to use Condor.
   */
  protected boolean useCondor = false;
  /**
   * The logger for this component.
   */
  protected Logger logger = null;

  /**
   * Set from the service context in init; its two long halves also produce serviceUuid.
   */
  protected ServiceID serviceID = null;

  protected Exporter taskExporter = null;

  /**
   * Built in init from the bits of serviceID, so lease cookies, proxies and the proxy verifier all
   * share one identity.
   */
  protected Uuid serviceUuid = null;

  /**
   * Cast to Landlord when the lease factory is built, so leases handed to clients renew and cancel
   * through this backend.
   */
  protected Remote serverProxy = null;
  /**
   * Built on first use by getSmartProxy and then reused; it is the source of every result and
   * state event sent to clients.
   */
  protected Object smartProxy = null;

  /**
   * Mapping between tasks and task adapters.
   */
  protected Map TaskToAdapterMapping = Collections.synchronizedMap(new HashMap());
  /**
   * Mapping between threads and tasks.
   */
  protected Map ThreadToTaskMapping = Collections.synchronizedMap(new HashMap());

  /**
   * Service activity flag.
   */
  protected boolean enabled = true;
  /**
   * A thread group counter, used in naming threadgroups.
   */
  protected static int ThreadGroupCounter = 0;
  /**
   * The senior thread group.
   */
  protected static ThreadGroup seniorThreadGroup;
  /**
   * Surrogate host messenger ptoperties.
   */
  protected Properties messengerProperties = new Properties();
  /**
   * The Messenger to use.
   */
  protected Messenger messenger = null;
  /**
   * The execution endpoint for message sending.
   */
  protected String commHost = DEFAULT_HOST;
  /**
   * The execution endpoint for message sending.
   */
  protected int commPort = DEFAULT_COMMPORT;

  /**
   * Daemon thread started by initLeaseManagement; it runs LeaseWatcher until interrupted.
   */
  protected Thread leaseWatcher = null;

  // Task state flags
  protected static final int ERROR = 100;
  /**
   * Adapters start in CREATED; an allocation adapter's worker waits while the state is still
   * CREATED.
   */
  protected static final int CREATED = 101;
  /**
   * Set when a task begins running, and by resume and start.
   */
  protected static final int RUNNING = 102;
  /**
   * Set by cancel; both the spawn loop and the allocation wait treat it as a signal to stop.
   */
  protected static final int STOPPING = 103;
  /**
   * Set in the finally of an adapter run; LeaseWatcher checks for it after cancelling an expired
   * task.
   */
  protected static final int STOPPED = 104;
  protected static final int SUSPENDED = 105;

  /**
   * Used as the expiration of synchronous tasks; no clock reading can be greater than it, so
   * LeaseWatcher never expires them.
   */
  protected static long NEVER = Long.MAX_VALUE;

  /**
   * Maximum lease granted for a task execution.
   */
  protected long maximumLease = 300000; // 5 perc

  /**
   * Default lease granted for task execution.
   */
  protected long defaultLease = 120000; // 2 perc

  /**
   * The local landlord.
   */
  protected LocalLandlordImpl localLandlord = null;

  /**
   * Running average kept by updateLoad; it starts at zero.
   */
  protected float systemLoad = 0.0f;

  // Monitoring parameters
  protected long monitoringFrequency = 3000;
  /**
   * Replaced in init by this host's address, then by the monitorHostname configuration entry if
   * present; it is passed to JMonitor.
   */
  protected String monitorHostname = DEFAULT_HOST;
  /**
   * Passed to JMonitor; the configuration entry is bounded to at least 1.
   */
  protected int monitorBufferSize = 1;

  /**
   * Created lazily by getMonitor and reused afterwards.
   */
  protected ServiceMonitor serviceMonitorProxy = null;
  /**
   * The latest measures of the InnerServiceMonitor, by jgrid.monitoring.MonitoringKeys.
   */
  protected Map dynamicInfo = Collections.synchronizedMap(new HashMap());
  /**
   * Created lazily by getAdmin and reused afterwards.
   */
  protected Object serviceAdminProxy = null;

  /**
   * Set to the clock at the start of init.
   */
  protected long START_TIME = 0;

  /**
   * Shared monitor that every TaskMonitorAdapter forwards to; StreamServer asks it for the output
   * directory and whether a task's monitoring has finished.
   */
  protected JMonitor grmMonitor = null;
  /**
   * Default directory for trace files; init creates it and can replace it from configuration.
   */
  protected String monitorOutputDir = "trace";

  // Stream listener parameters
  protected RemoteStreamListener remoteStreamListener = null;
  /**
   * Port of the trace stream server; the configuration entry must lie between 1025 and 65535.
   */
  protected int streamPort = 40211;

  // Access related variables
  protected PrintWriter accessLogWriter;
  /**
   * Pseudo execution type written to the access log when the admin proxy is requested;
   * resolveExecType prints it as ADMINISTRATION.
   */
  protected static final int ADMINISTRATION = -100;
  /**
   * Opened in append mode in init, so entries from earlier runs are kept.
   */
  protected String accessLogFileName = "access.log";
  /**
   * Loaded in init as a Jini configuration whose components are role names; checkAccess reads
   * per-role priorities from it.
   */
  protected String accessConfigFileName = "access.config";
  /**
   * Stays null when the access configuration file cannot be loaded; checkAccess then falls back to
   * its default priorities.
   */
  protected static Configuration accessConfiguration = null;
  /**
   * When true, checkAccess starts both priorities at Thread.MIN_PRIORITY so only role entries can
   * raise them.
   */
  protected boolean isSecure = false;

  // CPU monitoring variables
  protected ThreadMXBean threadMXBean = null;
  /**
   * Records whether the JVM supports per-thread CPU time; init enables measurement only in that
   * case.
   */
  protected boolean isThreadCPUEnabled = false;

  // IbisIPL related variables
  protected IbisServer ibisServer;
  /**
   * Communication mode names; spawnCommunication accepts RMI or IBIS, mpiCommunication accepts
   * JGRID or IBIS, and any other configured value is reset to the default.
   */
  protected static String JGRID = "jgrid";
  protected static String RMI = "rmi";
  protected static String IBIS = "ibis";
  /**
   * IBIS makes doSpawn attach an Ibis receive port to each spawn proxy.
   */
  protected String spawnCommunication = RMI;
  /**
   * IBIS makes allocation build an MPJ wrapper from the task descriptor instead of using the JGrid
   * messenger.
   */
  protected String mpiCommunication = JGRID;

  // Temp directory for the compute service
  protected String storageDirName = "temp";

  /**
   * Incremented by registerListener, so each state-listener registration gets a distinct event ID
   * across all tasks.
   */
  protected volatile long stateEventID = 0;
  /**
   * Shared by all tasks; notifyStateChanged post-increments it for every state event sent.
   */
  protected volatile long stateSequenceNum = 0;

  /**
   * Filename read from the updateProperties configuration entry.
   */
  protected String updatePropertiesFilename = "update.properties";

  /**
   * Interface for extending LeasedResource with getState() method.
   */
  interface InnerLeasedResource extends LeasedResource {
    /**
     * Lets LeaseWatcher see whether a cancelled task reached STOPPED without casting to
     * TaskAdapter.
     */
    public int getState();
  }

  /**
   * RemoteEvent subclass that only forwards its four arguments to the RemoteEvent constructor.
   */
  class ResultEvent extends RemoteEvent implements Serializable {
    public ResultEvent(Object source, long eventID, long seqNum, MarshalledObject handback) {
      super(source, eventID, seqNum, handback);
    }
  }

  /**
   * Result of processTask: controlProxy is set for asynchronous and spawned tasks, allocationProxy
   * for allocations, and both stay null for synchronous ones.
   */
  class ProcessedTask {
    Task task = null;
    TaskControl controlProxy = null;
    TaskAllocation allocationProxy = null;

    ProcessedTask(Task task, TaskControl controlProxy, TaskAllocation allocationProxy) {
      this.task = task;
      this.controlProxy = controlProxy;
      this.allocationProxy = allocationProxy;
    }
  }

  /**
   * Gives each pooled worker its own ThreadGroup under the given parent; adapters use that group
   * name as their key in ThreadToTaskMapping, so every worker thread needs a distinct group.
   */
  class ThreadGroupFactory implements ThreadFactory {
    private ThreadGroup parent;

    public ThreadGroupFactory(ThreadGroup parent) {
      this.parent = parent;
    }

    public Thread newThread(Runnable runnable) {
      final String TG_PREFIX = "WorkerPoolGroup#";
      final String T_PREFIX = "WorkerThread#";
      // The group name reads the shared counter before the thread name post-increments it, so both
      // carry the same number. With the counter at 3 the group is WorkerPoolGroup#3, the thread is
      // WorkerThread#3, and the counter moves to 4.
      ThreadGroup group = new ThreadGroup(parent, TG_PREFIX + Integer.toString(ThreadGroupCounter));
      String name = T_PREFIX + Integer.toString(ThreadGroupCounter++);
      Thread t = new Thread(group, runnable, name);
      // Uses the service-wide workerThreadPriority as read when the thread is created.
      t.setPriority(workerThreadPriority);
      return t;
    }
  }

  /**
   * Binds one task's Uuid to each GRM monitoring call and forwards it to the shared grmMonitor, so
   * task code sees a plain GRMMonitor and never passes its own ID.
   */
  class TaskMonitorAdapter implements GRMMonitor {
    private final Uuid taskID;

    TaskMonitorAdapter(Uuid taskID) {
      this.taskID = taskID;
    }

    public void grmBeginBlock(int etype, int data) {
      grmMonitor.grmBeginBlock(taskID, etype, data);
    }

    public void grmDefine(int eType, String descriptionString) {
      grmMonitor.grmDefine(taskID, eType, descriptionString);
    }

    public void grmEndBlock(int etype, int data) {
      grmMonitor.grmEndBlock(taskID, etype, data);
    }

    public void grmEvent(int eType, String eventString) {
      grmMonitor.grmEvent(taskID, eType, eventString);
    }

    public void grmExit() {
      grmMonitor.grmExit(taskID);
    }

    public void grmMcast(int[] targetIDs, int commID, int bytes) {
      grmMonitor.grmMcast(taskID, targetIDs, commID, bytes);
    }

    public void grmMigrate_Close() {
      grmMonitor.grmMigrate_Close(taskID);
    }

    public void grmMigrate_Restart(String host, int port) {
      grmMonitor.grmMigrate_Restart(taskID, host, port);
    }

    public void grmReceive(int sourceID, int commID, int bytes) {
      grmMonitor.grmReceive(taskID, sourceID, commID, bytes);
    }

    public void grmSend(int targetID, int commID, int bytes) {
      grmMonitor.grmSend(taskID, targetID, commID, bytes);
    }

    public void grmStart(String appName, String procName, int id) throws SecurityException, IOException {
      grmMonitor.grmStart(taskID, appName, procName, id);
    }
  }

  /**
   * Host context given to tasks: it offers the task's monitor adapter and file access, resolving
   * files inside storageDirName and downloading them from the task's codebase when they are
   * missing.
   */
  class SimpleContext implements HostContext, FileContext {
    protected final GRMMonitor taskMonitorAdapter;
    protected final ClassLoader taskCL;

    /**
     * Each successful download is recorded here; close in this class does not touch the list.
     */
    protected ArrayList<File> cachedFiles = new ArrayList<File>();

    public SimpleContext(Uuid taskID, ClassLoader taskCL) {
      this.taskMonitorAdapter = new TaskMonitorAdapter(taskID);
      this.taskCL = taskCL;
    }

    /**
     * These two keys are the only ones getContextObject accepts in this class.
     */
    public String[] getAvailableContexts() {
      return new String[]{"jgrid.comp.compute.monitor.GRMMonitor", "file.context"};
    }

    /**
     * Any other key throws IllegalArgumentException; the synchronous and asynchronous adapters
     * catch that exception from setHostContext and report a host-context failure.
     */
    public Object getContextObject(String contextKey) {
      if (contextKey.equals("jgrid.comp.compute.monitor.GRMMonitor")) {
        return taskMonitorAdapter;
      }
      if (contextKey.equals("file.context")) {
        return this;
      } else {
        throw new IllegalArgumentException("Key \"" + contextKey + "\" is not a valid key. Call getAvailableContexts() for valid keys.");
      }
    }

    /**
     * Returns the local copy if one exists and no download is forced; otherwise it builds
     * candidate URLs and tries each one in order until a download succeeds.
     */
    public File getFile(String name, boolean forceDownload) throws IOException {
      // The name is resolved and canonicalised before any use, and a path that lands outside the
      // storage directory is rejected. For example, "../conf/x" resolves above temp and throws
      // IOException.
      File localeFile = new File(storageDirName + File.separator + name);
      File storageDir = new File(storageDirName + File.separator).getCanonicalFile();
      if (!localeFile.getCanonicalFile().toPath().startsWith(storageDir.toPath())) {
        throw new IOException("File " + name + " is outside the storage directory.");
      }

      // A file already on disk is reused unless forceDownload asks for a fresh copy.
      if (localeFile.exists() && !forceDownload) {
        return localeFile;
      }

      // The leading slash makes the class-loader lookup start from the root of the codebase, and
      // the same string becomes the path of each download URL.
      final String fname = "/" + name;

      // The lookup runs as a privileged action of this class, so less privileged task code further
      // up the stack does not restrict it.
      URL url = AccessController.doPrivileged(new java.security.PrivilegedAction<URL>() {
        public URL run() {
          return taskCL.getResource(fname);
        }
      });
      URL[] searchURLs = new URL[0];
      // When the resource is not found through the loader, the file is looked for at the root of
      // every codebase entry of a URLClassLoader; any other loader gives no place to search.
      if (url == null) {

        // Looking for file location
        System.out.println("Getting search URLs...");
        if (!(taskCL instanceof URLClassLoader)) {
          throw new IOException("File " + name + " cannot be found. URL cannot be specified.");
        }

        URL[] urls = ((URLClassLoader) taskCL).getURLs();
        searchURLs = new URL[urls.length];
        for (int i = 0; i < searchURLs.length; i++) {
          String protocol = (urls[i].getProtocol().equals("httpmd")) ? "http" : urls[i].getProtocol();
          searchURLs[i] = new URL(protocol, urls[i].getHost(), urls[i].getPort(), fname);
          System.out.println("URL #" + i + ": " + searchURLs[i].toString());
        }

      } else {
        // When the loader does find the resource, the file is fetched from that resource's host
        // and port under the same root path, again with httpmd turned into http.
        String protocol = (url.getProtocol().equals("httpmd")) ? "http" : url.getProtocol();
        searchURLs = new URL[]{new URL(protocol, url.getHost(), url.getPort(), fname)};
      }

      logger.fine("Getting file from URLs...");
      // Downloading locale file
      IOException ex = null;
      boolean success = false;
      // The first successful download ends the loop. A failed attempt deletes the partial file and
      // keeps its exception, so only the last failure is rethrown.
      for (int i = 0; i < searchURLs.length; i++) {
        System.out.println("Getting file from URL: " + searchURLs[i]);
        try {
          FileUtilities.download(searchURLs[i], localeFile);
          cachedFiles.add(localeFile);
          success = true;
          break;
        } catch (IOException e) {
          localeFile.delete();
          ex = e;
          e.printStackTrace();
          continue;
        }
      }
      // With an empty search list no exception is recorded, so the path is returned without a
      // download.
      if (!success && ex != null) throw ex;
      return localeFile;
    }

    /**
     * Nothing to release here; MPIContext overrides this to shut down its communicator.
     */
    public void close() {
    }
  }

  /**
   * Adds an MPI or MPJ communicator to the simple context; each constructor sets one of them and
   * leaves the other null.
   */
  class MPIContext extends SimpleContext {

    private MPI mpi;
    private MPJ mpj;

    public MPIContext(Uuid taskID, ClassLoader tCL, MPI mpi) {
      super(taskID, tCL);
      this.mpi = mpi;
      this.mpj = null;
    }

    public MPIContext(Uuid taskID, ClassLoader tCL, MPJ mpj) {
      super(taskID, tCL);
      this.mpj = mpj;
      this.mpi = null;
    }

    /**
     * Each communicator is shut down at most once, because its field is cleared afterwards;
     * shutdown errors are ignored so closing never fails.
     */
    public void close() {
      super.close();
      try {
        if (mpi != null) {
          mpi.Finalize();
          mpi = null;
        }
        if (mpj != null) {
          mpj.finish();
          mpj = null;
        }
      } catch (MPIException e) {
      } catch (MPJException e) {
      }
    }

    /**
     * Advertises the MPI key only while mpi is set; otherwise, including after close, it
     * advertises the MPJ key.
     */
    public String[] getAvailableContexts() {
      if (mpi != null) {
        return new String[]{"jgrid.comp.compute.monitor.GRMMonitor",
                                   "file.context",
                                   "jgrid.comp.compute.comm.mpi.MPI"};
      } else {
        return new String[]{"jgrid.comp.compute.monitor.GRMMonitor",
                                   "file.context",
                                   "hu.lanlerex.irt.jgrid.compute.ibis.MPJ"};
      }
    }

    /**
     * Communicator keys are answered here; every other key goes to SimpleContext, which accepts
     * only its two keys.
     */
    public Object getContextObject(String contextKey) {
      if (contextKey.equals("jgrid.comp.compute.comm.mpi.MPI")) {
        return mpi;
      } else if (contextKey.equals("hu.lanlerex.irt.jgrid.compute.ibis.MPJ")) {
        return mpj;
      } else return super.getContextObject(contextKey);
    }
  }

  /**
   * Landlord logic over the shared TaskToAdapterMapping: a lease cookie is a task Uuid, and the
   * leased resource is the task's adapter.
   */
  class LocalLandlordImpl implements LocalLandlord {
    private LeaseFactory leaseFactory = null;
    private LeasePeriodPolicy leasePolicy = null;
    private final long maximumLease;
    private final long defaultLease;
    private Map leasedResources = null;

    public LocalLandlordImpl(long maximumLease, long defaultLease, Landlord serverProxy, Uuid serviceUuid, Map leasedResources) {
      this.maximumLease = maximumLease;
      this.defaultLease = defaultLease;
      this.leasedResources = leasedResources;
      // Leases it creates point back at the server proxy, so client renew and cancel calls come
      // back to renew and cancel on this service.
      leaseFactory = new LeaseFactory(serverProxy, serviceUuid);
      leasePolicy = new FixedLeasePeriodPolicy(maximumLease, defaultLease);
    }

    /**
     * Finds the adapter by cookie, lets FixedLeasePeriodPolicy choose the granted duration, and
     * stores the new expiration on the adapter, which is where LeaseWatcher reads it. A request
     * above maximumLease is cut back to maximumLease.
     */
    public long renew(Uuid cookie, long requestedDuration) throws UnknownLeaseException, LeaseDeniedException {
      if (!leasedResources.containsKey(cookie)) {
        throw new UnknownLeaseException("lease not found");
      }
      Object o = leasedResources.get(cookie);
      if (!(o instanceof LeasedResource)) {
        throw new UnknownLeaseException("not a leased object");
      }
      LeasePeriodPolicy.Result result;
      result = leasePolicy.renew((LeasedResource) o, requestedDuration);
      ((LeasedResource) o).setExpiration(result.expiration);
      return result.duration;
    }

    /**
     * Unknown cookies and entries that are not leased resources throw UnknownLeaseException.
     * Otherwise the task is cancelled and its entry removed even if the cancel itself failed,
     * because doCancel only logs errors.
     */
    public void cancel(Uuid cookie) throws UnknownLeaseException {
      if (!leasedResources.containsKey(cookie)) {
        throw new UnknownLeaseException("lease not found");
      }
      Object o = leasedResources.get(cookie);
      if (!(o instanceof LeasedResource)) {
        throw new UnknownLeaseException("not a leased object");
      }
      doCancel(o);
      leasedResources.remove(cookie);
    }

    /**
     * The resource is cast to Controllable; failures are logged so that cancel can go on to remove
     * the entry.
     */
    protected void doCancel(Object resource) {
      try {
        ((Controllable) resource).cancel();
      } catch (Exception ex) {
        logger.warning("Error cancelleing leased resource.");
        logException(ex);
      }
    }

    public LeasePeriodPolicy getLeasePolicy() {
      return leasePolicy;
    }

    public LeaseFactory getLeaseFactory() {
      return leaseFactory;
    }

    public long getMaximumLease() {
      return maximumLease;
    }

    public long getDefaultLease() {
      return defaultLease;
    }
  }

  /**
   * Every ten seconds it scans all registered tasks and cancels those whose lease expiration has
   * passed.
   */
  class LeaseWatcher implements Runnable {
    public void run() {
      while (true) {
        // The wait is only a timed pause, since nothing notifies this object; interrupting the
        // thread ends it.
        synchronized (this) {
          try {
            wait(10000);
          } catch (InterruptedException ex) {
            logger.info("LeaseWatcher thread halted.");
            return;
          }
        }
        checkExpirations();
      }
    }

    private void checkExpirations() {
      logger.finest("Checking for expired leases...");
      try {
        for (Iterator myIt = TaskToAdapterMapping.entrySet().iterator(); myIt.hasNext();) {
          Map.Entry entry = (Map.Entry) myIt.next();
          LeasedResource resource = (LeasedResource) entry.getValue();
          // Synchronous tasks carry NEVER as their expiration, so only leased tasks can match
          // here.
          if (resource.getExpiration() < System.currentTimeMillis()) {
            logger.fine("Expiring a lease with key " + entry.getKey());
            try {
              ((Controllable) entry.getValue()).cancel();
              try {
                // Gives the task one second to stop before its state is checked. This pause runs
                // on the watcher thread, so several expired tasks slow the whole scan.
                Thread.sleep(1000);
              } catch (InterruptedException e) {
              }
              // The check only logs a warning; a task that is still running is tried again on the
              // next scan if its lease has still expired.
              if (((InnerLeasedResource) entry.getValue()).getState() != STOPPED) {
                logger.warning("Task (" + entry.getKey() + ") did not stopped!");
              }
            } catch (Exception ex) {
              logger.warning("Error during cancelling expired leased object.");
              logException(ex);
            }
          }
        }
      } catch (ConcurrentModificationException ex) {
        // A task removing itself during iteration ends this scan early; the next scan, ten seconds
        // later, covers the remaining entries.
        logger.fine("Lease removal interrupted due to concurrent modification.");
      } catch (Exception ex) {
        logException(ex);
      }
    }
  }

  /**
   * Fills dynamicInfo at start-up and then every monitoringFrequency milliseconds, also refreshing
   * each running task's CPU time.
   */
  class InnerServiceMonitor implements Runnable {
    int counter = 0;

    public void run() {
      doServiceUpdate();
      while (true) {
        synchronized (this) {
          try {
            wait(monitoringFrequency);
          } catch (InterruptedException ex) {
            return;
          }
        }
        doThreadCPUUpdate();
        doServiceUpdate();
      }
    }

    /**
     * Measures the service's CPU usage and memory and the system's load for getDynamicInfo.
     */
    private void doServiceUpdate() {
      // The com.sun.management bean gives process and system CPU load as fractions; negative
      // readings, which the bean returns when a value is unavailable, are clamped to 0. For
      // example, 0.25 is stored as 25.0.
      com.sun.management.OperatingSystemMXBean os =
              (com.sun.management.OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
      Runtime runtime = Runtime.getRuntime();
      dynamicInfo.put(MonitoringKeys.CPU, new CpuInfo((float) (100.0 * Math.max(0, os.getProcessCpuLoad()))));
      // Memory in use is the heap allocated so far minus its free part.
      dynamicInfo.put(MonitoringKeys.MEMORY, new MemoryInfo(runtime.totalMemory() - runtime.freeMemory()));
      dynamicInfo.put(MonitoringKeys.SYSTEM, new SystemInfo(100.0 * Math.max(0, os.getCpuLoad())));
    }

    /**
     * Reads each worker thread's cumulative CPU time in nanoseconds; adapters that are not RUNNING
     * ignore the value, and a concurrent map change skips the rest of this round.
     */
    private void doThreadCPUUpdate() {
      try {
        for (Iterator myIt = TaskToAdapterMapping.entrySet().iterator(); myIt.hasNext();) {
          Map.Entry entry = (Map.Entry) myIt.next();
          TaskAdapter adapter = (TaskAdapter) entry.getValue();
          Thread t = adapter.getWrapperThread();
          if (t != null) {
            long cpuTime = threadMXBean.getThreadCpuTime(t.getId());
            adapter.updateThreadStat(cpuTime);
          }
        }
      } catch (ConcurrentModificationException e) {
      }
    }
  }

  /**
   * Adapter class for managing the execution of various tasks.
   * This adapter contains the task functionality, necessary by all task types,
   * except its execution pattern. This way, task management and execution is
   * separeted.
   */
  public class TaskAdapter implements Runnable, Controllable, Checkpointable, InnerLeasedResource, ManagedResource {
    /**
     * The task to execute.
     */
    protected Task task = null;
    /**
     * A unique Id for instances of this class.
     */
    protected Uuid taskID = null;

    /**
     * Lock and condition shared by cancel, start and the spawn invocation queue; waiting workers
     * block on it.
     */
    protected Object notifier = new Object();
    /**
     * Expiry time (kept for renewal).
     */
    protected long myExpiry = 0;

    /**
     * Read and written from the worker, the control calls, LeaseWatcher and the monitor thread.
     */
    protected int state;

    /**
     * Name of the worker's thread group, used as the key of this task in ThreadToTaskMapping.
     */
    protected String threadGroupName = null;

    /**
     * Start and finish times are clock milliseconds; a finish time of 0 means the task has not
     * ended yet.
     */
    protected final long taskReceptionTime;
    protected long taskExecutionStartTime = 0;
    protected long taskExecutionFinishTime = 0;
    protected long taskCpuTime = 0;
    protected String taskOwner = "N/A";
    protected String hostname = "N/A";
    protected int threadPriority = Thread.MIN_PRIORITY;
    protected int userPriority = Thread.MIN_PRIORITY;
    protected Subject clientSubject;
    protected ErrorListener errorListener = null;
    protected Thread myThread = null;

    /**
     * cancelTrialNum is checked before it is incremented, so calls one to five only ask the task
     * to cancel, and the sixth call stops the worker thread.
     */
    private static final int DEFAULT_CANCEL_TRIAL_NUMBER = 5;
    private int cancelTrialNum = 0;

    /**
     * Set by processTask to the task's own class loader; SimpleContext uses it to find files, and
     * getTaskClassLoader returns it.
     */
    protected ClassLoader contextClassLoader = null;

    /**
     * Set by registerListener; only one listener per task is kept.
     */
    protected RemoteEventListener stateListener = null;
    protected EventRegistration stateEventRegistration = null;

    /**
     * Constructor for creating a task adapter independent of the task.
     */
    TaskAdapter(long receptionTime) {
      this.state = CREATED;
      taskReceptionTime = receptionTime;
      clientSubject = getClientSubject();
    }

    /**
     * This constructor leaves clientSubject null.
     */
    TaskAdapter(Task t, Uuid taskid, long receptionTime) {
      this.task = t;
      taskID = taskid;
      state = CREATED;
      taskReceptionTime = receptionTime;
    }

    /**
     * Only the first non-null value is kept; later calls are ignored. setID behaves the same way.
     */
    public void setTask(Task t) {
      if (this.task == null) this.task = t;
    }

    public void setThreadPriority(int threadPriority) {
      this.threadPriority = threadPriority;
    }

    public void setUserPriority(int userPriority) {
      this.userPriority = userPriority;
    }

    public void setID(Uuid id) {
      if (this.taskID == null) this.taskID = id;
    }

    /**
     * Values arriving while the task is not RUNNING are dropped, so the time recorded at the end
     * is not overwritten by later monitor samples.
     */
    public void updateThreadStat(long cpuTime) {
      if (state != RUNNING) {
        return;
      }
      if (ComputeServiceImpl.this.logger.isLoggable(Level.FINEST)) {
        ComputeServiceImpl.this.logger.finest("ThreadStat updated for " + taskID + ", cpuTime: " + cpuTime + "ns");
      }
      this.taskCpuTime = cpuTime;
    }

    /**
     * Intensity is CPU milliseconds (nanoseconds times 1e-6) divided by wall-clock milliseconds.
     * For example, 500,000,000 ns over 1000 ms gives 0.5, logged as 50%. If start and finish times
     * are equal the ratio is not finite.
     */
    protected void printThreadStat() {
      double intensity = (taskCpuTime * 1e-6) / ((double) (taskExecutionFinishTime - taskExecutionStartTime));
      NumberFormat percentFormatter = NumberFormat.getPercentInstance();
      percentFormatter.setMaximumFractionDigits(3);
      logger.info("Execution statistics for task " + taskID.toString() + " received from "
              + hostname + "\n" +
              "execution time: " + (taskExecutionFinishTime - taskExecutionStartTime) + "ms\n" +
              "CPU time: " + taskCpuTime + "ns\n" +
              "CPU usage intensity: " + percentFormatter.format(intensity));
    }

    /**
     * While the task is still running, execution time is measured up to now; after it ends, up to
     * the recorded finish time.
     */
    public TaskInformation getTaskInformation() {
      long execTime;
      if (taskExecutionFinishTime == 0) {
        execTime = System.currentTimeMillis() - taskExecutionStartTime;
      } else {
        execTime = taskExecutionFinishTime - taskExecutionStartTime;
      }
      return new TaskInformation(taskReceptionTime,
              taskOwner,
              hostname,
              taskID,
              getType(),
              state,
              execTime,
              taskCpuTime
      );
    }

    /**
     * Subclasses return 202 to 205, which resolveExecType turns into SYNCHRONOUS, ASYNCHRONOUS,
     * MPI and SPAWN.
     */
    public int getType() {
      throw new UnsupportedOperationException("This method must be overriden");
    }

    /**
     * Executes the task and calles listener when finished.
     */
    public void run() {
      myThread = Thread.currentThread();
      threadGroupName = Thread.currentThread().getThreadGroup().getName();
      // Keyed by thread group name, which is unique per worker because ThreadGroupFactory gives
      // every thread its own group.
      ComputeServiceImpl.this.ThreadToTaskMapping.put(threadGroupName, taskID);

      taskExecutionStartTime = System.currentTimeMillis();

      try {
        // doAsPrivileged with a null context runs doRun with the client's Subject attached to its
        // access control context.
        Subject.doAsPrivileged(clientSubject, new PrivilegedAction() {
          public Object run() {
            doRun();
            return null;
          }
        }, null);
      } finally {
        // A finish time already set by doRun is kept; otherwise the end of the run is used.
        if (taskExecutionFinishTime == 0) taskExecutionFinishTime = System.currentTimeMillis();
        // STOPPED is set before the entry is removed, so a LeaseWatcher check after cancel sees
        // it, and prepareRestart is woken by the removal.
        state = STOPPED;
        removeTaskAdapter(taskID);
        ComputeServiceImpl.this.ThreadToTaskMapping.remove(threadGroupName);
        printThreadStat();
        notifyStateChanged(STOPPED);
      }
    }

    /**
     * Sends the state as an Integer handback to the registered listener, using the shared sequence
     * counter; delivery failures are only logged at FINE.
     */
    protected void notifyStateChanged(int state) {
      try {
        if (stateListener != null) {
          MarshalledObject mo = new MarshalledObject(new Integer(state));
          stateListener.notify(new RemoteEvent(ComputeServiceImpl.this.getSmartProxy(),
                  stateEventRegistration.getID(),
                  stateSequenceNum++,
                  mo));
        }
      } catch (Exception ex) {
        logger.log(Level.FINE, "State event notification failed.", ex);
      }
    }

    /**
     * Hook for the execution pattern; the base class does nothing, so a plain adapter ends at
     * once.
     */
    protected void doRun() {
    }

    /**
     * Marks the task STOPPING, asks it to cancel, and from the sixth call on stops its thread.
     * Waiters on notifier are then woken so an allocation that has not started or a spawn loop can
     * leave.
     */
    public void cancel() {
      try {
        state = STOPPING;
        task.cancel();
        if (cancelTrialNum++ >= DEFAULT_CANCEL_TRIAL_NUMBER) {
          logger.warning("Stopping dead task.");
          myThread.stop();
        }
      } catch (ThreadDeath td) {
        logger.fine("Task " + taskID + "killed.");
      } catch (Throwable t) {
        t.printStackTrace();
      }
      synchronized (notifier) {
        notifier.notifyAll();
      }
    }

    /**
     * The state becomes SUSPENDED even if the task's own suspend throws, because the exception is
     * ignored.
     */
    public void suspend() {
      try {
        state = SUSPENDED;
        task.suspend();
      } catch (Exception e) {
      }
    }

    /**
     * The state becomes RUNNING before the task is asked to resume; failures are printed, not
     * thrown.
     */
    public void resume() {
      try {
        state = RUNNING;
        task.resume();
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }

    /**
     * Only checkpointable tasks are supported; others throw UnsupportedOperationException, and a
     * failing checkpoint returns null.
     */
    public Serializable checkpoint() {
      if (task instanceof Checkpointable) {
        try {
          return ((Checkpointable) task).checkpoint();
        } catch (Exception ex) {
          ex.printStackTrace();
          return null;
        }
      } else {
        throw new UnsupportedOperationException("Task is not checkpointable");
      }
    }

    public void restore() {
      if (task instanceof Checkpointable) {
        try {
          ((Checkpointable) task).restore();
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      } else {
        throw new UnsupportedOperationException("Task is not checkpointable");
      }
    }

    /**
     * Written by processTask when the lease is granted and by the landlord on renewal;
     * LeaseWatcher compares it with the clock.
     */
    public void setExpiration(long expiration) {
      myExpiry = expiration;
    }

    public long getExpiration() {
      return myExpiry;
    }

    /**
     * The lease cookie is the task ID, which is also its key in TaskToAdapterMapping.
     */
    public Uuid getCookie() {
      return taskID;
    }

    public int getState() {
      return state;
    }

    public int getThreadPriority() {
      return threadPriority;
    }

    public int getUserPriority() {
      return userPriority;
    }

    public long getReceptionTime() {
      return taskReceptionTime;
    }

    public long getExecutionStartTime() {
      return taskExecutionStartTime;
    }

    public long getExecutionFinishTime() {
      return taskExecutionFinishTime;
    }

    public void setHostName(String hostname) {
      this.hostname = hostname;
    }

    public String getHostName() {
      return hostname;
    }

    public void setOwner(String owner) {
      taskOwner = owner;
    }

    public String getOwner() {
      return taskOwner;
    }

    public void registerErrorListener(ErrorListener listener) {
      errorListener = listener;
    }

    /**
     * Null until the worker starts; the monitor thread skips adapters without a thread.
     */
    Thread getWrapperThread() {
      return myThread;
    }
  }

  /**
   * Adapter for synchronous task execution.
   */
  class SyncAdapter extends TaskAdapter implements Callable {
    /**
     * The FutureResult setter that run invokes, so the executor's call to run ends in call with
     * the value or exception delivered to the waiting caller.
     */
    Runnable runnable = null;

    SyncAdapter(long receptionTime) {
      super(receptionTime);
    }

    SyncAdapter(Uuid taskID, Task task, long receptionTime) {
      super(task, taskID, receptionTime);
    }

    /**
     * Runs the task on the pooled worker as the client Subject and returns its value or a
     * TaskException. An Error is passed to the error listener and makes the result null. Cleanup
     * always unregisters the task.
     */
    public Object call() {
      state = RUNNING;
      taskExecutionStartTime = System.currentTimeMillis();

      this.threadGroupName = Thread.currentThread().getThreadGroup().getName();
      myThread = Thread.currentThread();
      ComputeServiceImpl.this.ThreadToTaskMapping.put(threadGroupName, taskID);

      Object result = null;
      try {
        // Both this read and the one in finally store the worker thread's total CPU time, so the
        // recorded value is the reading at the end.
        taskCpuTime = threadMXBean.getCurrentThreadCpuTime();
      } catch (Throwable ex) {
        logException(ex);
        taskCpuTime = 0;
      }
      final SimpleContext hostContext = new SimpleContext(taskID, contextClassLoader);
      try {
        // Checked exceptions from the action arrive wrapped in PrivilegedActionException;
        // unchecked ones such as IllegalArgumentException from setHostContext arrive as they are.
        result = Subject.doAsPrivileged(clientSubject, new PrivilegedExceptionAction() {
          public Object run() throws Exception {
            task.setHostContext(hostContext);
            return task.execute();
          }
        }, null);
      } catch (IllegalArgumentException ex) {
        result = new TaskException("Failed to set the host context on task. " +
                "Task execution terminated.", ex);
        // This early return still runs the finally block below, so the task is unregistered and
        // its context closed.
        return result;
      } catch (PrivilegedActionException ex) {
        result = new TaskException("Error during task execution.", ex.getException());
      } catch (Exception ex) {
        result = new TaskException("Error during task execution.", ex);
      } catch (Throwable t) {
        // Errors leave result null, and onError also disables the whole service.
        errorListener.onError(this, t);
      } finally {
        try {
          taskCpuTime = threadMXBean.getCurrentThreadCpuTime();
        } catch (Throwable ex) {
          logException(ex);
          taskCpuTime = 0;
        }
        // The finish time is taken after the final CPU reading, and the entry is removed before
        // the statistics are logged.
        state = STOPPED;
        taskExecutionFinishTime = System.currentTimeMillis();
        removeTaskAdapter(taskID);
        ComputeServiceImpl.this.ThreadToTaskMapping.remove(threadGroupName);
        printThreadStat();
        hostContext.close();
        logger.info("Task(" + taskID + ") execution finished.");
      }
      return result;
    }

    public void setFutureRunnable(Runnable runnable) {
      this.runnable = runnable;
    }

    /**
     * The executor calls run; without a future runnable nothing happens.
     */
    public void run() {
      if (runnable != null) runnable.run();
    }

    /**
     * 202 is logged as SYNCHRONOUS.
     */
    public int getType() {
      return 202;
    }
  }

  /**
   * Task adapter for asynchronous task execution.
   */
  class AsyncAdapter extends TaskAdapter {

    /**
     * Reset at the start of each run; when set, it replaces the result sent to the client.
     */
    private TaskException taskException = null;
    /**
     * Contains the result of the task execution when it is finished.
     */
    private Object result;
    /**
     * The remote event listener to be called with the result of the execution.
     */
    private RemoteEventListener listener = null;

    /**
     * execReturnTime is when execute returned the control proxy to the client; notifyTime is when
     * the result delivery finished.
     */
    protected long execReturnTime = 0;
    protected long notifyTime = 0;

    AsyncAdapter(RemoteEventListener listener, long receptionTime) {
      super(receptionTime);
      this.listener = listener;
    }

    AsyncAdapter(Uuid taskID, Task task, RemoteEventListener listener, long receptionTime) {
      super(task, taskID, receptionTime);
      this.listener = listener;
    }

    /**
     * Runs the task on this worker thread, turns failures into a TaskException, and always sends
     * one result event to the listener, then drops its references to task and listener.
     */
    protected void doRun() {
      state = RUNNING;

      taskException = null;
      try {
        final SimpleContext hostContext = new SimpleContext(taskID, contextClassLoader);
        try {
          try {
            taskCpuTime = threadMXBean.getCurrentThreadCpuTime();
          } catch (Throwable ex) {
            logException(ex);
            taskCpuTime = 0;
          }
          task.setHostContext(hostContext);
          // This runs inside the doAsPrivileged block started by TaskAdapter.run, so the task
          // executes as the client Subject.
          result = task.execute();
        } catch (IllegalArgumentException ex) {
          taskException = new TaskException("Failed to set the host context on task. " +
                  "Task execution terminated.", ex);
          logException(ex);
        } catch (Exception ex) {
          taskException = new TaskException("Task aborted with an exception.", ex);
          logException(ex);
        } catch (Throwable t) {
          // Errors disable the service through onError and are still reported to the client as a
          // failed result.
          errorListener.onError(this, t);
          taskException = new TaskException("Task caused severe error", t);
        } finally {
          try {
            taskCpuTime = threadMXBean.getCurrentThreadCpuTime();
          } catch (Throwable ex) {
            taskCpuTime = 0;
            logException(ex);
          }
          taskExecutionFinishTime = System.currentTimeMillis();
          hostContext.close();
          logger.fine("Task(" + taskID + ") execute method finished.");
        }
        // Event ID 7880 marks a normal result and 7879 a TaskException, so the listener can tell
        // them apart from the event alone.
        long eventID = 7880;
        if (taskException != null) {

          result = taskException;
          eventID = 7879;
        }
        MarshalledObject mresult = null;
        try {
          // If the result cannot be marshalled, the event is still sent with a null handback.
          mresult = new MarshalledObject(result);
        } catch (IOException ex) {
          logger.warning("Cannot marshallize result!");
          mresult = null;
        }
        try {
          // Sent with the smart proxy as source and the shared ResultSeqNum, so sequence numbers
          // rise across all asynchronous tasks of the service.
          listener.notify(
                  new RemoteEvent(ComputeServiceImpl.this.getSmartProxy(),
                          eventID,
                          ResultSeqNum++,
                          mresult));
          logger.fine("Result sent to client.");
        } catch (UnknownEventException ex) {
          logger.warning("Could not send result to client!");
          logException(ex);
        } catch (RemoteException ex) {
          logger.warning("Could not send result to client!");
          logException(ex);
        } catch (Exception ex) {
          logger.warning("Unexpected exception during notifying client listener.");
          logException(ex);
        }
      } finally {
        // Runs even when delivery fails, so the finished task and listener are no longer held by
        // the adapter.
        task = null;
        listener = null;
        notifyTime = System.currentTimeMillis();
        logger.info("Task(" + taskID + ") execution finished.");
      }
    }

    /**
     * 203 is logged as ASYNCHRONOUS.
     */
    public int getType() {
      return 203;
    }
  }

  /**
   * Adapter for spawn method execution.
   */
  class TaskInvocationAdapter extends TaskAdapter {

    /**
     * Queue between invoke, which runs on the caller's thread, and the serving loop in doRun.
     */
    BoundedBuffer buffer = new BoundedBuffer();
    /**
     * Number of calls in progress; it moves the state to RUNNING while calls run and back to
     * SUSPENDED when the last one ends.
     */
    private volatile int methodCounter = 0;

    TaskInvocationAdapter(long receptionTime) {
      super(receptionTime);
    }

    TaskInvocationAdapter(Task t, Uuid taskid, long receptionTime) {
      super(t, taskid, receptionTime);
    }

    /**
     * A failure to set the host context is only logged; the task still serves invocations.
     */
    protected void doRun() {
      SimpleContext hostContext = new SimpleContext(taskID, contextClassLoader);
      try {
        task.setHostContext(hostContext);
      } catch (Exception ex) {
        logException(ex);
      }

      logger.fine("Task(" + taskID + ") is waiting for method invokations.");
      try {
        // Polls for 100 ms at a time. When the queue is empty it waits on notifier, checking the
        // queue again under the lock; invoke enqueues before notifying under that same lock, so no
        // request is lost between the poll and the wait.
        while (state != STOPPING && state != STOPPED) {
          final Runnable command = (Runnable) buffer.poll(100);
          if (command != null) {
            // Calls run in parallel on child threads named after the worker's group, so a slow
            // method does not hold up the queue.
            new Thread(Thread.currentThread().getThreadGroup(), new Runnable() {
              public void run() {
                command.run();
              }
            }, threadGroupName + " - child").start();
          } else {
            synchronized (notifier) {
              if (state != STOPPING && state != STOPPED && buffer.peek() == null) notifier.wait();
            }
          }
        }
        // calls queued before the cancel still run, so that their callers get their results
        for (Runnable command; (command = (Runnable) buffer.poll(0)) != null; ) command.run();
      } catch (InterruptedException e) {
      } finally {
        // Closed even on interruption, so its resources are released when the loop ends.
        hostContext.close();
      }
      logger.info("Task(" + taskID + ") is cancelled.");
    }

    /**
     * Finds a public method by name and argument types, queues its call, and blocks until it has
     * run. Exceptions come back as values from the callable and are rethrown here; an
     * InvocationTargetException is rethrown as is.
     */
    public Object invoke(String methodname, final Class[] argTypes, final Object[] args) throws Throwable {
      final Method m = task.getClass().getMethod(methodname, argTypes);

      if (logger.isLoggable(Level.FINE)) logger.fine("Invoking method: " + m.getName() + " on task " + taskID);

      FutureResult futureResult = new FutureResult();
      final Callable callable = new Callable() {
        public Object call() {
          long cpuTime = 0;
          try {
            try {
              cpuTime = threadMXBean.getCurrentThreadCpuTime();
            } catch (Throwable ex) {
              logException(ex);
              cpuTime = 0;
            }
            // Incremented and decremented on the child threads; the state stays RUNNING until the
            // count drops to zero or below.
            methodCounter++;
            state = RUNNING;
            return m.invoke(task, args);
          } catch (InvocationTargetException ite) {
            return ite;
          } catch (IllegalArgumentException iae) {
            return iae;
          } catch (IllegalAccessException iae) {
            return iae;
          } catch (Exception e) {
            return e;
          } catch (Throwable t) {
            // An Error disables the service through onError and is then thrown to the caller like
            // any other result.
            errorListener.onError(TaskInvocationAdapter.this, t);
            return t;
          } finally {
            try {
              // Only the CPU time of this call's child thread is added. For example, 2,000,000 ns
              // before and 5,000,000 ns after add 3,000,000 ns to taskCpuTime.
              cpuTime = threadMXBean.getCurrentThreadCpuTime() - cpuTime;
            } catch (Throwable ex) {
              logException(ex);
              cpuTime = 0;
            }
            taskCpuTime += cpuTime;
            methodCounter--;
            if (methodCounter <= 0) state = SUSPENDED;
          }
        }
      };
      // The setter stores the callable's return value in futureResult, so get below returns it.
      Runnable command = futureResult.setter(callable);
      // put blocks while the bounded buffer is full.
      buffer.put(command);
      // Wakes the serving loop if it is waiting on an empty queue.
      synchronized (notifier) {
        notifier.notifyAll();
      }
      Object result = futureResult.get();
      if (logger.isLoggable(Level.FINE))
        logger.fine("Method finished: " + m.getName() + " on task " + taskID);
      if (result instanceof Throwable) throw (Throwable) result;
      else return result;
    }

    public int getType() {
      // 205 is logged as SPAWN.
      return 205;
    }
  }

  /**
   * Allocation mode: the worker blocks until start or cancel. prepare installs an MPI or MPJ host
   * context before start, and the communicator is closed when the task ends.
   */
  class TaskAllocationAdapter extends TaskAdapter {

    private MPIContext mpiContext = null;
    private MPJWrapper mpjWrapper = null;
    /**
     * Copied from the allocation proxy by allocate so start can build a control proxy on the same
     * lease.
     */
    protected Lease lease;

    TaskAllocationAdapter(long receptionTime) {
      super(receptionTime);
    }

    TaskAllocationAdapter(Task t, Uuid taskid, long receptionTime) {
      super(t, taskid, receptionTime);
    }

    protected void doRun() {
      logger.fine("Task(" + taskID + ") is allocated to thread: " + Thread.currentThread());
      try {
        synchronized (notifier) {
          // Leaves the wait as soon as start sets RUNNING or cancel sets STOPPING; an interrupt
          // leaves the state as it is.
          while (state == CREATED) {
            notifier.wait();
          }
        }
      } catch (InterruptedException e) {
      }
      // Only a started task runs; a cancelled or interrupted one ends without executing.
      if (state == RUNNING) {
        logger.fine("Task(" + taskID + ") execution starts.");
        ClassLoader temp_cl = null;
        try {
          // The task's class loader is used as the context loader during execution and the
          // previous one is put back in finally; a null loader leaves the thread unchanged.
          ClassLoader cl = task.getClass().getClassLoader();
          if (cl != null) {
            temp_cl = Thread.currentThread().getContextClassLoader();
            Thread.currentThread().setContextClassLoader(cl);
          }

          try {
            taskCpuTime = threadMXBean.getCurrentThreadCpuTime();
          } catch (Throwable ex) {
            logException(ex);
            taskCpuTime = 0;
          }

          // The returned value is discarded; allocated tasks report only through their
          // communicator and monitoring.
          task.execute();
          logger.info("Task(" + taskID + ") execution finished.");
        } catch (Exception ex) {
          logger.log(Level.WARNING, "Error in task execution.", ex);
        } catch (Throwable t) {
          errorListener.onError(this, t);
        } finally {
          try {
            taskCpuTime = threadMXBean.getCurrentThreadCpuTime();
          } catch (Throwable ex) {
            logException(ex);
            taskCpuTime = 0;
          }
          if (temp_cl != null) {
            Thread.currentThread().setContextClassLoader(temp_cl);
          }
          // Closing the MPI context finalizes MPI or finishes MPJ once the task has ended.
          if (mpiContext != null) {
            mpiContext.close();
            mpiContext = null;
          }
        }

      } else {
        logger.fine("Task(" + taskID + ") is cancelled.");
      }
    }

    /**
     * Sets RUNNING under the notifier lock and wakes the worker blocked in doRun.
     */
    public void start() {
      synchronized (notifier) {
        state = RUNNING;
        notifier.notifyAll();
      }
    }

    /**
     * Must come before start so the task has its communicator when it executes; prepareJGridMPI
     * calls this with an MPIImpl built from the allocation table.
     */
    public void prepare(MPI mpi) {
      mpiContext = new MPIContext(taskID, contextClassLoader, mpi);
      task.setHostContext(mpiContext);
    }

    /**
     * MPJ form, called from prepare with the wrapper's communicator.
     */
    public void prepare(MPJ mpj) {
      mpiContext = new MPIContext(taskID, contextClassLoader, mpj);
      task.setHostContext(mpiContext);
    }

    /**
     * 204 is logged as MPI.
     */
    public int getType() {
      return 204;
    }

    public void setMPJWrapper(MPJWrapper wrapper) {
      this.mpjWrapper = wrapper;
    }

    public MPJWrapper getMPJWrapper() {
      return this.mpjWrapper;
    }

  }

  /**
   * Accepts trace-file connections on streamPort and serves each one on its own daemon
   * StreamServer thread.
   */
  private class RemoteStreamListener extends Thread {
    private ServerSocket server;

    private RemoteStreamListener(int port) throws IOException {
      server = new ServerSocket(port);
    }

    public void run() {
      // The overridden interrupt closes the server socket, which makes a blocked accept throw; the
      // loop then sees the interrupted flag and ends.
      while (!isInterrupted()) {
        Socket client = null;
        try {
          client = server.accept();
          Thread streamThread = new StreamServer(client);
          streamThread.setDaemon(true);
          streamThread.start();
        } catch (IOException ex) {
          logger.log(Level.WARNING, "Exception creating StreamServer", ex);
        }
      }
    }

    public void interrupt() {
      super.interrupt();
      if (server != null && server.isBound()) {
        try {
          server.close();
        } catch (IOException e) {
        }
      }
    }

    /**
     * Returns -1 when the socket is not bound.
     */
    public int getPort() {
      if (server != null && server.isBound()) {
        return server.getLocalPort();
      } else {
        return -1;
      }
    }

    /**
     * Returns this machine's address, or null if no server socket was created.
     */
    public InetAddress getAddress() throws UnknownHostException {
      if (server != null) {
        return InetAddress.getLocalHost();
      } else {
        return null;
      }
    }
  }

  /**
   * Serves one trace file: the client sends a task Uuid as two longs, and the server streams that
   * task's trace file, waiting for new data until the monitor reports the task finished.
   */
  private class StreamServer extends Thread {
    private Socket client;

    private DataInputStream dis = null;
    private OutputStream os = null;
    private InputStream is = null;

    final int BUFFER_SIZE = 1024;

    public StreamServer(Socket client) {
      this.client = client;
    }

    public void run() {
      try {
        // getting task uuid from client
        dis = new DataInputStream(client.getInputStream());
        long mostSignificant = dis.readLong();
        long leastSignificant = dis.readLong();
        Uuid taskID = UuidFactory.create(mostSignificant, leastSignificant);
        // File path is the monitor's output directory followed by the task Uuid and ".trace".
        String name = grmMonitor.getOutputDir() + taskID.toString() + ".trace";

        logger.fine("Trace file " + name + " requested.");
        final File trace = new File(name);

        is = new FileInputStream(trace);
        os = client.getOutputStream();
        // Both streams were just created, so this check always passes.
        if (is != null && os != null) {
          int read = 0;
          byte[] readbuffer = new byte[BUFFER_SIZE];
          // Short reads gather here. Before a copy the buffer holds under 1024 bytes, and a short
          // read adds under 1024 more, so it never overflows 2048. For example, 1000 bytes stored
          // plus 1000 read gives 2000, which are written out.
          byte[] writebuffer = new byte[2 * BUFFER_SIZE];
          int lastbyte = 0;
          while (true) {
            // At end of file the trace may still be growing. If monitoring has not finished, the
            // thread waits one second and reads again, picking up bytes appended meanwhile.
            if ((read = is.read(readbuffer)) <= -1) {
              try {

                // Once monitoring has finished, any bytes still held back are sent before the loop
                // ends.
                if (grmMonitor.isMonitoringFinished(taskID)) {
                  // if finished, write remaning bytes
                  if (lastbyte > 0) {
                    os.write(writebuffer, 0, lastbyte);
                    os.flush();
                    lastbyte = 0;
                  }
                  logger.fine("Task " + taskID + " finished downloading trace file.");
                  break;
                } else {
                  // if not finished, wait for other writes
                  synchronized (this) {
                    wait(1000);
                  }
                }
              } catch (InterruptedException e) {
              }
              continue;
            }
            // Short reads are held back until at least 1024 bytes have gathered, so the client
            // receives fewer, larger writes.
            if (read < BUFFER_SIZE) {
              //acummulate read bytes
              System.arraycopy(readbuffer, 0, writebuffer, lastbyte, read);
              lastbyte += read;
              // if we already have enough data write it out
              if (lastbyte >= BUFFER_SIZE) {
                                              os.write(writebuffer, 0, lastbyte);
                                              os.flush();
                lastbyte = 0;
              }
            } else {
              // we already have a full buffer
              // write out stored bytes
              if (lastbyte > 0) {
                // Bytes held back are written before the new full buffer, so the file order is
                // kept.
                os.write(writebuffer, 0, lastbyte);
                lastbyte = 0;
              }
              // write out the buffer just read
              os.write(readbuffer, 0, read);
              os.flush();
            }
          }
        }
      } catch (IOException ex) {
        logger.log(Level.WARNING, "Exception in StreamServer", ex);
      } finally {
        closeStreams();
      }
    }

    /**
     * Each stream is closed at most once and its field cleared; close errors are ignored.
     */
    private void closeStreams() {
      if (dis != null) {
        try {
          dis.close();
          dis = null;
        } catch (IOException e) {
        }
      }
      if (os != null) {
        try {
          os.close();
          os = null;
        } catch (IOException e) {
        }
      }
      if (is != null) {
        try {
          is.close();
          is = null;
        } catch (IOException e) {
        }
      }
    }

    /**
     * Closing the streams breaks a blocked read or write, so the server thread can end.
     */
    public void interrupt() {
      super.interrupt();
      closeStreams();
    }
  }

  /**
   * In-process synchronous run: same path as execute but without marshalling, returning the task's
   * value or throwing its TaskException.
   */
  public Object executeLocale(Task t) throws CouldNotPerformException, TaskException {
    if (!enabled) throw new CouldNotPerformException("Server is disabled");
    SyncAdapter adapter = new SyncAdapter(System.currentTimeMillis());
    processTask(t, adapter, NEVER);
    return doExecute(adapter);
  }

  /**
   * Remote synchronous run: the task is unmarshalled as the client Subject, run on the pool, and
   * its value returned wrapped for transport.
   */
  public MarshalledWrapper execute(MarshalledTaskWrapper t) throws CouldNotPerformException, TaskException {
    if (!enabled) throw new CouldNotPerformException("Server is disabled");
    SyncAdapter adapter = new SyncAdapter(System.currentTimeMillis());
    processTask(t, adapter, NEVER);
    try {
      return new MarshalledWrapper(doExecute(adapter));
    } catch (IOException ex) {
      logException(ex);
      throw new CouldNotPerformException("IOException occured during marshalling result: " + ex.getMessage());
    }
  }

  /**
   * Hands the adapter to the pool and blocks until the FutureResult is filled; a returned
   * TaskException is thrown, and pool rejection or other failures become CouldNotPerformException.
   * The task is unregistered in every case.
   */
  private Object doExecute(SyncAdapter adapter) throws CouldNotPerformException, TaskException {
    try {
      // executing task
      Object result = null;
      try {
        FutureResult futureResult = new FutureResult();
        // The setter wraps adapter.call, and adapter.run calls the setter, so running the adapter
        // on the pool fills futureResult.
        Runnable command = futureResult.setter(adapter);
        adapter.setFutureRunnable(command);
        executor.execute(adapter);
        // This put can happen after a fast task has already removed itself; the finally removal
        // below clears the entry again.
        TaskToAdapterMapping.put(adapter.taskID, adapter);
        result = futureResult.get();
        if (result instanceof TaskException) throw (TaskException) result;
        else return result;
      } catch (InterruptedException ex) {
        logException(ex);
        throw new CouldNotPerformException("Worker thread interrupted.");
      } catch (InvocationTargetException ex) {
        logException(ex);
        throw new CouldNotPerformException("InvocationTargetException occured during task execution: " + ex.getCause().getMessage());
      } catch (TaskException ex) {
        throw ex;
      } catch (Exception ex) {
        logException(ex);
        throw new CouldNotPerformException("Unexpectef exception occured during task execution: " + ex.getMessage());
      }
    } finally {
      // Removal checks containsKey first, so running it after call has already removed the entry
      // does nothing.
      removeTaskAdapter(adapter.taskID);
    }
  }

  /**
   * In-process asynchronous run: returns a control proxy at once, and the result goes to the
   * listener as a remote event.
   */
  public TaskControl executeLocale(Task t, RemoteEventListener listener, long leaseDuration) throws CouldNotPerformException {
    AsyncAdapter adapter = new AsyncAdapter(listener,System.currentTimeMillis());
    try {
      if (!enabled) throw new CouldNotPerformException("Server is disabled");
      return processTask(t, adapter, leaseDuration).controlProxy;
    } finally {
      // The adapter is built before the enabled check, so this time is recorded even for rejected
      // requests.
      adapter.execReturnTime = System.currentTimeMillis();
    }
  }

  /**
   * Remote asynchronous run; same flow as the local one after unmarshalling.
   */
  public TaskControl execute(MarshalledTaskWrapper t, RemoteEventListener listener, long leaseDuration) throws RemoteException, CouldNotPerformException {
    AsyncAdapter adapter = new AsyncAdapter(listener, System.currentTimeMillis());
    try {
      if (!enabled) throw new CouldNotPerformException("Server is disabled");
      return processTask(t, adapter, leaseDuration).controlProxy;
    } finally {
      adapter.execReturnTime = System.currentTimeMillis();
    }
  }

  /**
   * Spawns a task locally.
   *
   * @param t             task to spawn.
   * @param leaseDuration requested lease duration.
   * @return Proxy implementing the interfaces of the task and of its control proxy.
   * @throws CouldNotPerformException
   *
   */
  public Object spawnLocale(Task t, long leaseDuration) throws CouldNotPerformException {
    // Rejected when the service is disabled.
    if (!enabled) throw new CouldNotPerformException("Server is disabled");
    TaskInvocationAdapter adapter = new TaskInvocationAdapter(System.currentTimeMillis());
    ProcessedTask pTask = processTask(t, adapter, leaseDuration);
    return doSpawn(pTask);
  }

  /**
   * Remote spawn: the task is unmarshalled as the client, registered and leased, and then the
   * combined proxy is returned.
   */
  public Object spawn(MarshalledTaskWrapper t, long leaseDuration) throws RemoteException, CouldNotPerformException {
    if (!enabled) throw new CouldNotPerformException("Server is disabled");
    TaskInvocationAdapter adapter = new TaskInvocationAdapter(System.currentTimeMillis());
    ProcessedTask pTask = processTask(t, adapter, leaseDuration);
    return doSpawn(pTask);
  }

  /**
   * Builds a dynamic proxy that implements the interfaces of both the task and its control proxy,
   * with every call going to the control proxy's handler. With Ibis spawn mode the server's
   * receive port is attached first; if that fails the proxy is still returned.
   */
  private Object doSpawn(ProcessedTask pTask) {
    final InvocationHandler controlProxy = (InvocationHandler) pTask.controlProxy;
    if (spawnCommunication.equals(IBIS)) {
      ReceivePortIdentifier recvId = null;
      try {
        recvId = ibisServer.getServerRecvPortId();
        ((TaskControlProxy) pTask.controlProxy).addReceivePortIdentifier(recvId);
      } catch (IOException e) {
        logger.log(Level.WARNING, "Ibis SendPort creation for client failed", e);
      }
    }

    return Proxy.newProxyInstance(pTask.task.getClass().getClassLoader(),
            ConstrainableProxyFactory.getInterfaces(new Object[]{pTask.task, controlProxy}),
            controlProxy);
  }

  /**
   * Registers and leases an allocation task whose worker waits for prepare and start. In Ibis
   * mode, size is the descriptor count and rank is its first parameter. For example, count 4 and
   * parameter 2 give the MPJ wrapper for rank 2 of 4 under appID.
   */
  public TaskAllocation allocateLocale(Uuid appID, Task task, TaskDescriptor descriptor, long leaseDuration) throws CouldNotPerformException {
    if (!enabled) throw new CouldNotPerformException("Server is disabled");
    // configuring adapter
    TaskAllocationAdapter adapter = new TaskAllocationAdapter(System.currentTimeMillis());
    // processing task
    ProcessedTask pt = processTask(task, adapter, leaseDuration);
    if (mpiCommunication.equals(IBIS)) {
      int size = descriptor.getCount();
      Serializable param = descriptor.getParameters()[0];
      if (param == null || !(param instanceof Integer)) {
        // Cancel sets STOPPING and wakes the waiting worker, so it ends without executing and
        // removes the entry itself.
        adapter.cancel();
        throw new CouldNotPerformException("Illegal rank for task.");
      }
      int rank = ((Integer) descriptor.getParameters()[0]).intValue();
      adapter.setMPJWrapper(ibisServer.getMPJWrapper(size, rank, appID));
      TaskAllocationWrapper.setReceivePortIdentifiers(
              pt.allocationProxy,
              adapter.getMPJWrapper().getReceivePortIdentifiers());
      adapter.getMPJWrapper().getReceivePortIdentifiers();
    }
    // Kept on the adapter so start can return a control proxy on the same lease.
    adapter.lease = pt.allocationProxy.getLease();
    return pt.allocationProxy;
  }

  /**
   * Remote form of allocateLocale with the same Ibis rank handling.
   */
  public TaskAllocation allocate(Uuid appID, MarshalledTaskWrapper t, TaskDescriptor descriptor, long leaseDuration) throws RemoteException, CouldNotPerformException {
    if (!enabled) throw new CouldNotPerformException("Server is disabled");
    // configuring adapter
    TaskAllocationAdapter adapter = new TaskAllocationAdapter(System.currentTimeMillis());
    // processing task
    ProcessedTask pt = processTask(t, adapter, leaseDuration);
    if (mpiCommunication.equals(IBIS)) {
      int size = descriptor.getCount();
      Serializable param = descriptor.getParameters()[0];
      if (param == null || !(param instanceof Integer)) {
        adapter.cancel();
        throw new CouldNotPerformException("Illegal rank for task.");
      }
      int rank = ((Integer) descriptor.getParameters()[0]).intValue();
      adapter.setMPJWrapper(ibisServer.getMPJWrapper(size, rank, appID));
      TaskAllocationWrapper.setReceivePortIdentifiers(
              pt.allocationProxy,
              adapter.getMPJWrapper().getReceivePortIdentifiers());
      adapter.getMPJWrapper().getReceivePortIdentifiers();
    }
    adapter.lease = pt.allocationProxy.getLease();
    return pt.allocationProxy;
  }

  /**
   * Only this overload calls checkAccess, which sets owner, host and priorities from the calling
   * client. Unmarshalling then runs as the client Subject, and any failure there becomes
   * CouldNotPerformException.
   */
  protected ProcessedTask processTask(MarshalledTaskWrapper mtw, TaskAdapter adapter, long leaseDuration) throws CouldNotPerformException {
    checkAccess(adapter);
    Task task = null;
    try {
      task = (Task) Subject.doAs(adapter.clientSubject, new PrivilegedExceptionAction() {
        public Object run() throws Exception {
          return mtw.getTask();
        }
      });
    } catch (Exception ex) {
      logException(ex);
      throw new CouldNotPerformException("Error unmarshalling task: " + ex.getMessage());
    }
    return processTask(task, adapter, leaseDuration);
  }

  /**
   * Returns null when no task with this ID is registered.
   */
  ClassLoader getTaskClassLoader(Uuid taskId) {
    TaskAdapter adapter = (TaskAdapter) TaskToAdapterMapping.get(taskId);
    if (adapter != null) return adapter.contextClassLoader;
    else return null;
  }

  /**
   * Gives the adapter a new Uuid, its task and the task's class loader. Synchronous tasks are
   * registered with no lease. Other tasks get a lease, are registered and queued on the pool, and
   * receive the proxy that matches their mode.
   */
  protected ProcessedTask processTask(Task task, TaskAdapter adapter, long leaseDuration) throws CouldNotPerformException {
    // generating unique ID for task
    Uuid taskID = UuidFactory.generate();
    // setting adapter parameters
    adapter.setTask(task);
    adapter.setID(taskID);
    adapter.registerErrorListener(this);
    // Null when the task class comes from the bootstrap loader.
    adapter.contextClassLoader = task.getClass().getClassLoader();

    // logging
    logger.info("NEW TASK received. Execution type: " + "\n" +
            "Name: " + task.getClass().getName() + "\n" +
            "Type: " + resolveExecType(adapter.getType()) + "\n" +
            "ID: " + taskID);

    // Synchronous tasks are queued later by doExecute, never expire, and return no proxies.
    if (adapter instanceof SyncAdapter) {
      adapter.setExpiration(NEVER);
      TaskToAdapterMapping.put(taskID, adapter);
      return new ProcessedTask(task, null, null);
    }


    // granting lease for the task
    Lease lease = null;
    try {
      // The policy turns the requested duration into a granted expiration, which is stored both in
      // the lease and on the adapter where LeaseWatcher reads it.
      LeasePeriodPolicy.Result result = localLandlord.getLeasePolicy().grant(adapter, leaseDuration);
      lease = localLandlord.getLeaseFactory().newLease(taskID, result.expiration);
      adapter.setExpiration(result.expiration);
      logger.log(Level.FINE, "Lease granted with params: ", new Object[]{new Long(result.duration),
              DateFormat.getTimeInstance().format(new Date(result.expiration))});
    } catch (LeaseDeniedException ex) {
      throw new CouldNotPerformException("Lease denied: " + ex.getMessage());
    }

    // enqueuing task execution
    try {
      // Registered before queuing, so the entry exists before the worker can finish and remove it.
      // If the pool rejects the task, the entry is removed and the limit message is reported.
      TaskToAdapterMapping.put(taskID, adapter);
      executor.execute(adapter);
    } catch (Exception ex) {
      logException(ex);
      removeTaskAdapter(taskID);
      throw new CouldNotPerformException("Limit of running tasks exceeded.");
    }

    if (adapter instanceof AsyncAdapter || adapter instanceof TaskInvocationAdapter) {
      TaskControl controlProxy = new TaskControlProxy(serviceContext.getServerProxy(),
              taskID, serviceContext.getServiceUuid(), lease);
      return new ProcessedTask(task, controlProxy, null);
    } else {
      // building TaskRecord for returned TaskAllocation
      TaskRecord record = new TaskRecord(0, taskID, commHost, commPort);
      TaskAllocation allocationProxy = new TaskAllocationProxy(serviceContext.getServerProxy(), taskID, record, lease);
      return new ProcessedTask(task, null, allocationProxy);
    }
  }

  /**
   * Performs access control check and configures the TaskAdapter to those values.
   *
   * @param adapter Adapter containing Subject.
   */
  private void checkAccess(TaskAdapter adapter) {
    // getting default values
    int workerThreadPriority = (isSecure) ? Thread.MIN_PRIORITY : this.workerThreadPriority;
    int userPriority = (isSecure) ? Thread.MIN_PRIORITY : Thread.MAX_PRIORITY;
    boolean hasValidRole = false;

    String hostname = getHostName();
    Registration reg = getClientRegistration();
    String fullname = getFullName(reg);
    Set roleSet = getRoleSet(reg);

    // getting higher priority values from the role configuration
    if (roleSet != null) {
      Iterator iter = roleSet.iterator();
      while (iter.hasNext()) {
        String role = (String) iter.next();
        int wp = Thread.MIN_PRIORITY;
        try {
          // Entries are read with the role name as component and limited to the thread priority
          // range; read errors are logged and that role is skipped for this entry.
          wp = Config.getIntEntry(
                  accessConfiguration,
                  role,
                  "workerThreadPriority",
                  Thread.MIN_PRIORITY,
                  Thread.MIN_PRIORITY,
                  Thread.MAX_PRIORITY);
          if (wp > workerThreadPriority) workerThreadPriority = wp;
          hasValidRole = true;
        } catch (ConfigurationException ex) {
          logException(ex);
        } catch (Exception ex) {
          logger.log(Level.FINE, "Exception in reading the access configuration file.", ex);
        }

        int up = Thread.MIN_PRIORITY;
        try {
          up = Config.getIntEntry(accessConfiguration,
                  role,
                  "userPriority",
                  Thread.MIN_PRIORITY,
                  Thread.MIN_PRIORITY,
                  Thread.MAX_PRIORITY);
          if (up > userPriority) userPriority = up;
          hasValidRole = true;
        } catch (ConfigurationException ex) {
          logException(ex);
        } catch (Exception ex) {
          logger.log(Level.FINE, "Exception in reading the access configuration file.", ex);
        }
      }
    }

    // Every request is logged here whether or not the client has a valid role.
    writeAccessLog(fullname, hostname, adapter.getType());

    // A missing role only produces a warning; the task is still accepted.
    if (!hasValidRole && isSecure) {
      logger.warning("User '" + fullname + "' has no valid role.");
    }

    //task informations
    adapter.setHostName(hostname);
    adapter.setOwner(fullname);
    adapter.setThreadPriority(workerThreadPriority);
    adapter.setUserPriority(userPriority);

    logger.info("Access granted. " +
            "Name: " + fullname + ", " +
            "host: " + hostname + ", " +
            "userPriority: " + userPriority + ", " +
            "threadPriority: " + workerThreadPriority);
  }

  /**
   * Appends one line as date;fullname;host;type, where type comes from resolveExecType, such as
   * SPAWN for 205.
   */
  private void writeAccessLog(String fullname, String hostname, int executionType) {
    DateFormat formatter = DateFormat.getDateTimeInstance();
    String date = formatter.format(new Date(System.currentTimeMillis()));
    accessLogWriter.println(date + ";" + fullname + ";" + hostname + ";" + resolveExecType(executionType));
  }

  /**
   * Unknown codes are written as their plain number.
   */
  private String resolveExecType(int executionType) {
    String s_executionType;
    switch (executionType) {
      case ADMINISTRATION:
        s_executionType = "ADMINISTRATION";
        break;
      case 202:
        s_executionType = "SYNCHRONOUS";
        break;
      case 203:
        s_executionType = "ASYNCHRONOUS";
        break;
      case 204:
        s_executionType = "MPI";
        break;
      case 205:
        s_executionType = "SPAWN";
        break;
      default:
        s_executionType = Integer.toString(executionType);
    }
    return s_executionType;
  }

  /**
   * Starts from the client's UID principal, which is null without a client Subject. A
   * registration's fullname entry replaces it, and a failing registration gives "N/A".
   */
  private String getFullName(Registration reg) {
    String fullname = getClientUID();
    try {
      Set roleSet = null;
      if (reg != null) {
        try {
          fullname = (String) reg.getEntry("fullname");
          roleSet = reg.getRoleSet();
        } catch (Exception ex) {
          logger.log(Level.FINE, "Error getting registration data.", ex);
          fullname = "N/A";
        }
      }
    } catch (Exception ex) {
      logException(ex);
    }
    return fullname;
  }

  /**
   * Returns null when there is no registration or its roles cannot be read.
   */
  private Set getRoleSet(Registration reg) {
    Set roleSet = null;
    try {
      if (reg != null) {
        try {
          roleSet = reg.getRoleSet();
        } catch (Exception ex) {
          logger.log(Level.FINE, "Error getting registration data.", ex);
        }
      }
    } catch (Exception ex) {
      logException(ex);
    }
    return roleSet;
  }

  /**
   * Host name of the remote caller, or "unknown" when there is no client host in the call context.
   */
  private String getHostName() {
    String hostname = "unknown";
    try {
      ClientHost client = (ClientHost) ServerContext.getServerContextElement(ClientHost.class);
      hostname = client.getClientHost().getHostName();
    } catch (Exception ex) {
      logException(ex);
    }
    return hostname;
  }

  /**
   * Uses the first Registration found among the client Subject's public credentials.
   */
  private Registration getClientRegistration() {
    Subject s = getClientSubject();
    if (s != null) {
      Iterator iter = s.getPublicCredentials(Registration.class).iterator();
      if (iter.hasNext()) return (Registration) iter.next();
    }
    return null;
  }

  /**
   * Outside a remote call the server context is not active, so this returns null.
   */
  private Subject getClientSubject() {
    try {
      JGridClientSubject jgridSubject = (JGridClientSubject) ServerContext.getServerContextElement(JGridClientSubject.class);
      if (jgridSubject == null) return null;
      else return jgridSubject.getJGridClientSubject();
    } catch (ServerNotActiveException ex) {
      logger.log(Level.FINE, "Server not active", ex);
      return null;
    }
  }

  /**
   * Name of the first UIDPrincipal, or null when there is none.
   */
  private String getClientUID() {
    Subject client = getClientSubject();

    if (client != null) {
      Iterator iter = client.getPrincipals(UIDPrincipal.class).iterator();
      if (iter.hasNext()) {
        UIDPrincipal principal = (UIDPrincipal) iter.next();
        return principal.getName();
      }
    }
    return null;
  }

  /**
   * A RemoteException is printed and null is returned instead.
   */
  public TaskControl startLocale(Uuid taskID) throws CouldNotPerformException {
    try {
      return start(taskID);
    } catch (RemoteException ex) {
      ex.printStackTrace();
      return null;
    }
  }

  /**
   * Builds the control proxy on the allocation's stored lease and releases the waiting worker. An
   * ID that belongs to another task mode fails at the cast.
   */
  public TaskControl start(Uuid taskID) throws RemoteException, CouldNotPerformException {
    if (!enabled) throw new CouldNotPerformException("Server is disabled");
    TaskAllocationAdapter adapter = (TaskAllocationAdapter) TaskToAdapterMapping.get(taskID);
    if (adapter == null) {
      throw new CouldNotPerformException("Error starting task: " +
              "no task registered with id " + taskID);
    }
    TaskControl controlProxy = new TaskControlProxy(serviceContext.getServerProxy(), taskID, serviceContext.getServiceUuid(), adapter.lease);
    adapter.start();

    return controlProxy;
  }

  /**
   * A RemoteException is printed and otherwise ignored.
   */
  public void prepareLocale(AllocationTable globaltable, Uuid taskID) throws CouldNotPerformException {
    try {
      prepare(globaltable, taskID);
    } catch (RemoteException ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Rejected when the service is disabled; otherwise it builds the JGrid MPI communicator from the
   * table.
   */
  public void prepare(AllocationTable table, Uuid taskID) throws RemoteException, CouldNotPerformException {
    if (!enabled) throw new CouldNotPerformException("Server is disabled");
    prepareJGridMPI(table, taskID);
  }

  /**
   * Needs the MPJ wrapper set during an Ibis-mode allocation; it initialises that wrapper with all
   * allocations, and any failure, including a missing wrapper, becomes CouldNotPerformException.
   */
  public void prepare(TaskAllocation[] allocations, Uuid taskID) throws RemoteException, CouldNotPerformException {

    logger.fine("Praparing MPJ context of task " + taskID);

    TaskAllocationAdapter adapter = (TaskAllocationAdapter) TaskToAdapterMapping.get(taskID);
    if (adapter == null) throw new CouldNotPerformException("Error preparing task: " +
            "no task registered with id " + taskID);

    try {
      adapter.getMPJWrapper().preInit(allocations);
      adapter.prepare(adapter.getMPJWrapper().getMPJ());
    } catch (Exception ex) {
      throw new CouldNotPerformException("Failed to initialize task " +
              taskID + " Cause: " + ex.getMessage());
    }
  }

  /**
   * Builds one task address per table row, indexed by rank, so ranks must run from 0 to
   * rowCount-1. This task's rank is the row whose task ID matches, or -1 if none does. For
   * example, three rows with this task at rank 1 give myRank 1.
   */
  private void prepareJGridMPI(AllocationTable table, Uuid taskID) throws CouldNotPerformException {
    int myRank = -1;
    MPITaskAddress[] taskAddresses = new MPITaskAddress[table.getRowCount()];
    for (Iterator iter = table.getRecords(); iter.hasNext();) {
      TaskRecord item = (TaskRecord) iter.next();
      taskAddresses[item.getRank()] = new MPITaskAddress(
              item.getChannelHost(),
              item.getChannelPort(),
              item.getTaskID(),
              item.getRank());
      if (taskID.equals(item.getTaskID())) myRank = item.getRank();
    }

    TaskAllocationAdapter adapter = (TaskAllocationAdapter) TaskToAdapterMapping.get(taskID);
    if (adapter == null) throw new CouldNotPerformException("Error preparing task: " +
            "no task registered with id " + taskID);

    logger.fine("Praparing task with rank: " + myRank);

    try {
      adapter.prepare(new MPIImpl(messenger, taskAddresses, myRank));
    } catch (Exception ex) {
      throw new CouldNotPerformException("Failed to initialize task with" +
              " rank " + myRank + " Cause: " + ex.getMessage());
    }
  }

  /**
   * Looks up the adapter and delegates; an unknown ID throws RemoteException.
   */
  public Serializable checkpoint(Uuid taskID) throws RemoteException {
    Checkpointable adapter = (Checkpointable) TaskToAdapterMapping.get(taskID);
    if (adapter == null) {
      throw new RemoteException("Task cancellation error: " +
              "no invokable task registered with id " + taskID);
    }
    return adapter.checkpoint();
  }

  public void restore(Uuid taskID) throws RemoteException {
    Checkpointable adapter = (Checkpointable) TaskToAdapterMapping.get(taskID);
    if (adapter == null) {
      throw new RemoteException("Task cancellation error: " +
              "no invokable task registered with id " + taskID);
    }
    adapter.restore();
  }

  /**
   * Suspend, resume and cancel share this shape: look up the adapter as Controllable and delegate,
   * throwing RemoteException for unknown IDs.
   */
  public void suspend(Uuid taskID) throws RemoteException {
    Controllable adapter = (Controllable) TaskToAdapterMapping.get(taskID);
    if (adapter == null) {
      throw new RemoteException("Task cancellation error: " +
              "no invokable task registered with id " + taskID);
    }
    adapter.suspend();
  }

  public void resume(Uuid taskID) throws RemoteException {
    Controllable adapter = (Controllable) TaskToAdapterMapping.get(taskID);
    if (adapter == null) {
      throw new RemoteException("Task cancellation error: " +
              "no invokable task registered with id " + taskID);
    }
    adapter.resume();
  }

  public void cancelTask(Uuid taskID) throws RemoteException {
    Controllable adapter = (Controllable) TaskToAdapterMapping.get(taskID);
    if (adapter == null) {
      throw new RemoteException("Task cancellation error: " +
              "no invokable task registered with id " + taskID);
    }
    adapter.cancel();
  }

  /**
   * Attaching to an existing task is not supported.
   */
  public TaskControl attach(Uuid taskID) throws RemoteException {
    throw new UnsupportedOperationException("attach");
  }

  public void detach(Uuid taskID) throws RemoteException {
  }

  /**
   * Replaces any earlier listener of the task. The registration takes a new ID from the shared
   * counter and the current shared sequence number, and has no lease.
   */
  public EventRegistration registerListener(Uuid taskID, RemoteEventListener listener) throws CouldNotPerformException, RemoteException {
    if (!isEnabled()) throw new CouldNotPerformException("Server is disabled");
    TaskAdapter adapter = (TaskAdapter) TaskToAdapterMapping.get(taskID);
    if (adapter == null) {
      throw new CouldNotPerformException("No task registered with ID: " + taskID);
    }
    adapter.stateListener = listener;
    EventRegistration eventReg = new EventRegistration(
            stateEventID++,
            getSmartProxy(),
            null,
            stateSequenceNum);
    adapter.stateEventRegistration = eventReg;
    return eventReg;
  }

  /**
   * A RemoteException is printed and null is returned instead.
   */
  public Object invokeTaskLocale(Uuid taskid, String methodname, Class[] argTypes, Object[] args) throws CouldNotPerformException, Throwable {
    try {
      return invokeTask(taskid, methodname, argTypes, args);
    } catch (RemoteException ex) {
      ex.printStackTrace();
      return null;
    }
  }

  /**
   * The cast is inside the try so that IDs of non-spawn tasks are reported as not invokable.
   */
  public Object invokeTask(Uuid taskid, String methodname, Class[] argTypes, Object[] args) throws RemoteException, CouldNotPerformException, Throwable {
    TaskInvocationAdapter adapter = null;
    try {
      adapter = (TaskInvocationAdapter) TaskToAdapterMapping.get(taskid);
    } catch (ClassCastException ex) {
      throw new CouldNotPerformException("Task invokation error: " +
              "task registered with id " + taskid + " cannot be invoked.");
    }
    if (adapter == null) {
      throw new CouldNotPerformException("Task invokation error: " +
              "no invokable task registered with id " + taskid);
    }
    return adapter.invoke(methodname, argTypes, args);
  }

  /**
   * The returned stream connects to this host's stream listener, which serves the trace file
   * through the StreamServer protocol.
   */
  public InputStream getTraceFile(Uuid taskID) throws IOException {
    return new RemoteFileInputStream(taskID, remoteStreamListener.getAddress(), remoteStreamListener.getPort());
  }

  /**
   * Logs at WARNING with the exception message as text.
   */
  protected void logException(Throwable ex) {
    logger.log(Level.WARNING, ex.getMessage(), ex);
  }

  /**
   * Copies in 1024-byte chunks until the stream reports end of data, then flushes.
   */
  private void copyStreamToFile(InputStream stream, File file) throws IOException {
    FileOutputStream out = new FileOutputStream(file);
    byte[] buffer = new byte[1024];
    int count;
    while ((count = stream.read(buffer, 0, buffer.length)) != -1) {
      out.write(buffer, 0, count);
    }
    out.flush();
  }

  /**
   * Copies the URL content to the target in 1024-byte chunks through buffered streams, then closes
   * both.
   */
  protected void downloadUrl(URL url, File target) throws IOException {
    BufferedInputStream in = new BufferedInputStream(url.openStream());
    BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(target));
    byte[] buffer = new byte[1024];
    int count;
    while ((count = in.read(buffer, 0, buffer.length)) != -1) {
      out.write(buffer, 0, count);
    }
    out.flush();
    out.close();
    in.close();
  }

  /**
   * messengerProperties must already hold host, port and address factory, which init sets before
   * calling this.
   */
  private void initMessenger() throws IllegalAccessException, InstantiationException, ClassNotFoundException, IOException {
    messenger = Messenger.getInstance(messengerProperties);
    messenger.registerErrorListener(this);
    messenger.start();
  }

  /**
   * Worker threads come from ThreadGroupFactory under the senior group. With abortWhenBlocked,
   * execute throws instead of waiting when the pool cannot take a task, and processTask reports
   * that as the running-task limit.
   */
  private void initWorkerPool() {
    executor = new PooledPriorityExecutor();
    executor.setThreadFactory(new ThreadGroupFactory(seniorThreadGroup));
    executor.setMinimumPoolSize(minPoolSize);
    executor.setMaximumPoolSize(maxPoolSize);
    executor.setKeepAliveTime(threadKeepAliveTime);
    executor.abortWhenBlocked();
  }

  /**
   * Reads lease limits, then builds the landlord over TaskToAdapterMapping. It must follow the
   * setup of serverProxy and serviceUuid, because the lease factory uses both.
   */
  private void initLeaseManagement(Configuration config) {

    try {
      if (config != null) maximumLease = Config.getLongEntry(config,
              COMPONENT,
              "maximumLease",
              maximumLease,
              0,
              Long.MAX_VALUE);
    } catch (ConfigurationException ex) {
      logger.config("Error reading \"maximumLease\" enrty from configuration. Using default 10 minutes.");
    }
    try {
      if (config != null) defaultLease = Config.getLongEntry(config,
              COMPONENT,
              "defaultLease",
              defaultLease,
              0,
              Long.MAX_VALUE);
    } catch (ConfigurationException ex) {
      logger.config("Error reading \"defaultLease\" enrty from configuration. Using default 5 minutes.");
    }
    logger.config("Lease settings: " + maximumLease + " maximum - " + defaultLease + " default.");

    // init local landlord
    localLandlord = new LocalLandlordImpl(maximumLease, defaultLease, (Landlord) serverProxy, serviceUuid, TaskToAdapterMapping);

    // start the daemon for removing expired tasks
    logger.fine("Starting LeaseWatcher deameon thread...");
    // Daemon thread, so it does not keep the JVM alive.
    leaseWatcher = new Thread(new LeaseWatcher());
    leaseWatcher.setDaemon(true);
    leaseWatcher.start();
  }

  /**
   * Reads configuration into fields first, then starts the pool, messenger, landlord, service
   * monitor, GRM monitor, trace stream server and, when configured, the Ibis server, and finally
   * registers itself in ComputeServiceContext.
   */
  public void init() throws Exception {

    START_TIME = System.currentTimeMillis();

    try {
      // This host's IP address becomes the default communication and monitor host; if lookup fails
      // both stay "localhost".
      commHost = java.net.InetAddress.getLocalHost().getHostAddress();
      monitorHostname = commHost;
    } catch (UnknownHostException e) {
    }

    // The current thread group becomes the parent of all worker groups and is passed to the
    // security manager installed here.
    seniorThreadGroup = Thread.currentThread().getThreadGroup();
    SecurityManager sm = new PoolSecurityManager(seniorThreadGroup);
    System.setSecurityManager(sm);

    Configuration config = serviceContext.getConfiguration();
    // logger initialisation
    logger = Logger.getLogger(COMPONENT);

    // checking system variables
    threadMXBean = ManagementFactory.getThreadMXBean();
    // CPU time measurement is turned on only where supported.
    isThreadCPUEnabled = threadMXBean.isThreadCpuTimeSupported();
    threadMXBean.setThreadCpuTimeEnabled(isThreadCPUEnabled);
    if (isThreadCPUEnabled) {
      logger.config("Thread CPU time measurement enabled.");
    } else {
      logger.warning("Thread CPU time measurement is not supported by the current JVM.");
    }

    // setting output format
    Logger root = Logger.getLogger("");
    // Every root handler gets OutputFormatter, so all log output shares one format.
    Handler[] handlers = root.getHandlers();
    if (handlers != null) {
      for (int i = 0; i < handlers.length; i++) {
        handlers[i].setFormatter(new OutputFormatter());
      }
    }

    // getting IDs and proxies
    serviceID = serviceContext.getServiceID();
    // The Uuid has the same bits as the ServiceID, so both name the same service.
    serviceUuid = UuidFactory.create(serviceID.getMostSignificantBits(),
            serviceID.getLeastSignificantBits());
    serverProxy = serviceContext.getServerProxy();

    // Without a configuration all fields keep their defaults; each entry that fails to read is
    // logged and its default kept.
    if (config != null) {

      try {
        minPoolSize = Config.getIntEntry(config,
                COMPONENT,
                "minPoolSize",
                DEFAULT_MINPOOLSIZE,
                0,
                Integer.MAX_VALUE);
      } catch (ConfigurationException ex) {
        logger.fine("Error reading \"minPoolSize\" enrty from configuration. Using default.");
      }
      try {
        maxPoolSize = Config.getIntEntry(config,
                COMPONENT,
                "maxPoolSize",
                DEFAULT_MAXPOOLSIZE,
                0,
                Integer.MAX_VALUE);
      } catch (ConfigurationException ex) {
        logger.fine("Error reading \"maxPoolSize\" enrty from configuration. Using default.");
      }
      try {
        threadKeepAliveTime = Config.getLongEntry(config,
                COMPONENT,
                "threadKeepAliveTime",
                DEFAULT_KEEPALIVETIME,
                0,
                Long.MAX_VALUE);
      } catch (ConfigurationException ex) {
        logger.fine("Error reading \"threadKeepAliveTime\" enrty from configuration. Using default.");
      }
      try {
        workerThreadPriority = Config.getIntEntry(config,
                COMPONENT,
                "workerThreadPriority",
                DEFAULT_THREAD_PRIORITY,
                Thread.MIN_PRIORITY,
                Thread.MAX_PRIORITY);
      } catch (ConfigurationException ex) {
        logger.fine("Error reading \"workerThreadPriority\" enrty from configuration. Using default.");
      }

      // message sending property values
      try {
        commHost = (String) config.getEntry(COMPONENT, "communicationHost", String.class, commHost);
      } catch (ConfigurationException ex) {
        logger.fine("Error reading \"communicationHost\" enrty from configuration. Using default.");
      }
      try {
        // Ports below 1024 are out of range and leave the default.
        commPort = Config.getIntEntry(config, COMPONENT, "communicationPort", DEFAULT_COMMPORT, 1024, Integer.MAX_VALUE);
      } catch (ConfigurationException ex) {
        logger.fine("Error reading \"communicationPort\" enrty from configuration. Using default.");
      }
      try {
        addressFactory = (String) config.getEntry(COMPONENT,
                "addressFactoryClass",
                String.class,
                DEFAULT_ADDRESS_FACTORY);
      } catch (ConfigurationException ex) {
        logger.fine("Error reading \"addressFactoryClass\" enrty from configuration. Using default. " + ex.getMessage());
      }

      // monitoring property values
      try {
        monitoringFrequency = Config.getLongEntry(config,
                COMPONENT,
                "monitoringFrequency",
                monitoringFrequency,
                0,
                Long.MAX_VALUE);
      } catch (ConfigurationException ex) {
        logger.config("Error reading \"monitoringFrequency\" enrty from configuration. Using default 3 seconds.");
      }
      try {
        monitorOutputDir = (String) config.getEntry(COMPONENT, "monitorOutputDir", String.class, "trace");
      } catch (ConfigurationException ex) {
        logger.fine("Error reading \"monitorOutputDir\" enrty from configuration. Using default.");
      }
      try {
        monitorHostname = (String) config.getEntry(COMPONENT, "monitorHostname", String.class, monitorHostname);
      } catch (ConfigurationException ex) {
        logger.fine("Error reading \"monitorHostname\" enrty from configuration. Using default.");
      }
      try {
        monitorBufferSize = Config.getIntEntry(config,
                COMPONENT,
                "monitorBufferSize",
                1,
                1,
                Integer.MAX_VALUE);
      } catch (ConfigurationException ex) {
        logger.fine("Error reading \"monitorBufferSize\" enrty from configuration. Using default.");
      }
      // Remote stream port
      try {
        streamPort = Config.getIntEntry(config,
                COMPONENT,
                "streamPort",
                streamPort,
                1025,
                65535);
      } catch (ConfigurationException ex) {
        logger.fine("Error reading \"streamPort\" enrty from configuration. Using default.");
      }

      // access control property values
      try {
        // Only the string "true", in any case, turns on secure mode.
        isSecure = ((String) config.getEntry(COMPONENT, "runSecure", String.class, "false")).toLowerCase().equals("true");
      } catch (ConfigurationException ex) {
        logger.fine("Error reading \"runProcMonitor\" enrty from configuration. Using default: false.");
      }
      try {
        accessConfigFileName =
                (String) config.getEntry(COMPONENT,
                        "accessConfigFile",
                        String.class,
                        accessConfigFileName);
      } catch (ConfigurationException ex) {
        logger.fine("Error reading \"accessConfigFile\" enrty from configuration. Using default.");
      }
      try {
        accessLogFileName = (String) config.getEntry(COMPONENT,
                "accessLogFile",
                String.class,
                accessLogFileName);
      } catch (ConfigurationException ex) {
        logger.fine("Error reading \"accessLogFile\" enrty from configuration. Using default.");
      }

      // IbisIPL communication types
      try {
        // Unsupported values fall back to RMI here and to JGRID for MPI below.
        spawnCommunication = (String) config.getEntry(
                COMPONENT, "spawnCommunication", String.class, spawnCommunication);
        if (!spawnCommunication.equals(RMI) && !spawnCommunication.equals(IBIS)) {
          logger.fine("Illegal spawn communication type: " + spawnCommunication + ". Using default: " + RMI);
          spawnCommunication = RMI;
        }
      } catch (ConfigurationException ex) {
        logger.fine("Error reading \"spawnCommunicaton\" enrty from configuration. Using default.");
      }
      try {
        mpiCommunication = (String) config.getEntry(
                COMPONENT, "mpiCommunication", String.class, mpiCommunication);
        if (!mpiCommunication.equals(JGRID) && !mpiCommunication.equals(IBIS)) {
          logger.fine("Illegal mpi communication type: " + mpiCommunication + ". Using default: " + JGRID);
          mpiCommunication = JGRID;
        }
      } catch (ConfigurationException ex) {
        logger.fine("Error reading \"mpiCommunicaton\" enrty from configuration. Using default.");
      }

      // update properties
      try {
        updatePropertiesFilename = (String) config.getEntry(COMPONENT,
                "updateProperties", String.class, updatePropertiesFilename);
      } catch (ConfigurationException e) {
        logger.fine("Error reading \"updateProperties\" enrty from configuration. Using default.");
      }

      try {
        storageDirName = (String) config.getEntry(
                COMPONENT, "storageDirName", String.class, "temp");
      } catch (ConfigurationException ex) {
        logger.fine("Error reading \"storageDirName\" enrty from configuration. Using default.");
      }
    }

    // Creating messeneger properies
    messengerProperties.setProperty("hu.torvalin.jgrid.comm.core.MessageDispatcher.localHost", commHost);
    // The messenger reads its local endpoint and address factory from these properties.
    messengerProperties.setProperty("hu.torvalin.jgrid.comm.core.MessageDispatcher.localPort", Integer.toString(commPort));
    messengerProperties.setProperty("hu.torvalin.jgrid.comm.core.MessageDispatcher.addressFactoryClass", addressFactory);

    // Loading access control config file
    try {
      // A missing or unreadable file leaves accessConfiguration null, and the warning appears only
      // in secure mode.
      accessConfiguration = ConfigurationProvider.getInstance(new String[]{accessConfigFileName});
    } catch (ConfigurationException ex) {
      if (isSecure) {
        logger.warning("Acces control config file not found: " + accessConfigFileName +
                ". This may cause inproper operation.");
      }
      accessConfiguration = null;
    }

    // Preparing access log
    accessLogWriter = new PrintWriter(new FileOutputStream(accessLogFileName, true), true);

    // logging
    logger.log(Level.CONFIG,
            "Using ComputeService configuration entries:" +
                    "\n\tminPoolSize= " + new Integer(minPoolSize) +
                    "\n\tmaxPoolSize= " + new Integer(maxPoolSize) +
                    "\n\tthreadKeepAliveTime= " + new Long(threadKeepAliveTime) +
                    "\n\tworkerThreadPriority= " + new Integer(workerThreadPriority) +
                    "\n\toutputURL= " +
                    "\n\tCommHost= " + commHost +
                    "\n\tCommPort= " + new Integer(commPort) +
                    "\n\tMessenger Props= " + messengerProperties +
                    "\n\tMonitoring Freq= " + new Long(monitoringFrequency) +
                    "\n\trunJvmMonitor= " + monitorOutputDir +
                    "\n\tmonitorHostname= " + monitorHostname +
                    "\n\tmonitorBufferSize= " + monitorBufferSize +
                    "\n\tstreamPort= " + streamPort +
                    "\n\trunSecure= " + new Boolean(isSecure) +
                    "\n\taccessConfigFile= " + accessConfigFileName +
                    "\n\taccessLogFile= " + accessLogFileName +
                    "\n\tspawnCommunication= " + spawnCommunication
    );

    logger.fine("Initiating worker pool.");
    // The pool must exist before any request can be accepted, and the landlord needs the proxy and
    // Uuid read above.
    initWorkerPool();

    logger.fine("Initiating messenger.");
    initMessenger();

    logger.fine("Initiating lease management...");
    initLeaseManagement(config);

    logger.fine("Starting service monitor...");
    Thread serviceMonitor = new Thread(new InnerServiceMonitor());
    serviceMonitor.setDaemon(true);
    serviceMonitor.start();

    logger.fine("Initiating local GRM monitor...");
    // The trace directory is created before JMonitor writes into it.
    new File(monitorOutputDir).mkdirs();
    grmMonitor = new JMonitor(monitorOutputDir, monitorHostname, monitorBufferSize, logger);

    logger.fine("Starting stream server at port " + streamPort);
    remoteStreamListener = new RemoteStreamListener(streamPort);
    remoteStreamListener.setDaemon(true);
    remoteStreamListener.start();

    // The Ibis server is needed only when either communication mode is IBIS; a failure is logged
    // and start-up continues.
    if (spawnCommunication.equals(IBIS) || mpiCommunication.equals(IBIS)) {
      logger.fine("Starting IbisServer...");
      ibisServer = new IbisServer(this);
      if (ibisServer.failure) {
        logger.warning("IbisServer initialization failed.");
      }
    }

    // Publishes this backend and its Uuid in the shared context.
    ComputeServiceContext.getInstance().setServiceId(serviceContext.getServiceUuid());
    ComputeServiceContext.getInstance().setServiceImpl(this);

    logger.fine("Compute Service initialisation finished.");
  }

  /**
   * Stops the messenger, closes the access log, stops the trace stream listener and, if present,
   * the Ibis server.
   */
  public void shutdown() {
    System.out.print("ComputeService terminating...");
    messenger.shutdown();
    accessLogWriter.close();
    remoteStreamListener.interrupt();
    if (ibisServer != null) {
      ibisServer.shutdown();
    }
    System.out.println("DONE");
  }

  /**
   * Created on first call and cached.
   */
  public Object getSmartProxy() {
    if (smartProxy == null) {
      smartProxy = ConstrainableProxyFactory.create(
              new ComputeServiceProxy(serviceContext.getServerProxy()),
              serviceContext.getServerProxy(),
              serviceContext.getServiceUuid());
    }
    return smartProxy;
  }

  /**
   * Delegates to the landlord after logging.
   */
  public long renew(Uuid cookie, long requestedDuration) throws UnknownLeaseException, LeaseDeniedException {
    logger.fine("Lease renewal requested for " + cookie.toString() + ".");
    return localLandlord.renew(cookie, requestedDuration);
  }

  /**
   * LandlordUtil renews each cookie through the landlord and collects the results.
   */
  public Landlord.RenewResults renewAll(Uuid[] cookies, long[] requestedDurations) {
    return LandlordUtil.renewAll(localLandlord, cookies, requestedDurations);
  }

  public void cancel(Uuid cookie) throws UnknownLeaseException {
    logger.fine("Lease cancellation for " + cookie.toString() + " ...");
    localLandlord.cancel(cookie);
    logger.fine("Revoked lease for " + cookie.toString() + ".");
  }

  /**
   * LandlordUtil cancels each cookie through the landlord and collects failures in the returned
   * map.
   */
  public Map cancelAll(Uuid[] cookies) {
    return LandlordUtil.cancelAll(localLandlord, cookies);
  }

  /**
   * Inverts the load and averages it with the previous value. For example, from 0 with load 30, it
   * becomes 70 and systemLoad becomes 35.
   */
  public void updateLoad(float load) {
    load = 100.0f - load;
    systemLoad = (systemLoad + load) / 2;
  }

  public ServiceContext getContext() {
    return serviceContext;
  }

  public TrustVerifier getProxyVerifier() {
    return new ProxyVerifier(new Class[]{ComputeServiceProxy.class, ServiceMonitorProxy.class}, serverProxy, serviceUuid);
  }

  /**
   * Current number of pool threads.
   */
  public int getThreadPoolSize() {
    return executor.getPoolSize();
  }

  /**
   * When false, every new request is refused with "Server is disabled"; tasks already running
   * continue.
   */
  public void setEnabled(boolean b) {
    System.out.println("==DEBUG== Server enabled="+b);
    enabled = b;
  }

  public boolean isEnabled() {
    return enabled;
  }

  /**
   * Rebuilds the list whenever a concurrent change interrupts iteration, then sorts by
   * TaskInformation's natural order.
   */
  public TaskInformation[] getTaskInformation() {

    List list = new ArrayList();
    while (true) {
      try {
        Set keySet = TaskToAdapterMapping.keySet();
        for (Iterator iter = keySet.iterator(); iter.hasNext();) {
          TaskAdapter item = (TaskAdapter) TaskToAdapterMapping.get(iter.next());
          list.add(item.getTaskInformation());
        }
      } catch (ConcurrentModificationException ex) {
        list.clear();
        continue;
      }
      break;
    }
    Collections.sort(list);
    TaskInformation[] info = new TaskInformation[list.size()];
    for (int i = 0; i < info.length; i++) {
      info[i] = (TaskInformation) list.get(i);
    }
    return info;
  }

  /**
   * Keys with no value yet are left out of the returned map.
   */
  public HashMap getDynamicInfo(String[] keys) {
    HashMap map = new HashMap();
    for (int i = 0; i < keys.length; i++) {
      Object info = getDynamicInfo(keys[i]);
      if (info != null) map.put(keys[i], info);
    }
    return map;
  }

  /**
   * Returns the latest sample stored by InnerServiceMonitor, or null for unknown keys.
   */
  public Object getDynamicInfo(String key) {
    return dynamicInfo.get(key);
  }

  public void ping() {
  }

  /**
   * Created on first call and cached.
   */
  public Object getMonitor() {
    if (serviceMonitorProxy == null) {
      serviceMonitorProxy = (ServiceMonitor) ConstrainableProxyFactory.create(
              new ServiceMonitorProxy(serviceContext.getServerProxy()),
              serviceContext.getServerProxy(),
              serviceContext.getServiceUuid()
      );
    }
    return serviceMonitorProxy;
  }

  /**
   * Adds a socket handler so this logger's records also go to the given host and port; setup
   * failures become RemoteException.
   */
  public void startLogging(String host, int port) throws RemoteException {
    try {
      SocketHandler sh = new SocketHandler(host, port);
      sh.setFormatter(new SimpleFormatter());
      logger.addHandler(sh);
      logger.fine("SocketHandler added for " + host + ":" + port);
    } catch (IOException ex) {
      throw new RemoteException(ex.getMessage(), ex);
    } catch (SecurityException ex) {
      throw new RemoteException(ex.getMessage(), ex);
    }
  }

  /**
   * Creates the admin proxy once. An ADMINISTRATION access-log entry is written both when creation
   * fails, before the failure is thrown again, and when it succeeds.
   */
  public Object getAdmin() {
    try {
      if (serviceAdminProxy == null) {
        serviceAdminProxy = ConstrainableProxyFactory.create(new ComputeServiceAdminProxy(serviceContext.getServerProxy()),
                serviceContext.getServerProxy(),
                serviceContext.getServiceUuid());
      }
    } catch (Throwable e) {
      Registration reg = getClientRegistration();
      writeAccessLog(getFullName(reg), getHostName(), ADMINISTRATION);
      throw e;
    }
    writeAccessLog(getFullName(getClientRegistration()), getHostName(), ADMINISTRATION);
    return serviceAdminProxy;
  }

  /**
   * Any Error raised by a task disables the whole service and is logged as SEVERE.
   */
  public void onError(ManagedResource source, Throwable error) {
    setEnabled(false);
    logger.log(Level.SEVERE, "Severe error occured in " + source, error);
  }

  /**
   * Monitor that prepareRestart waits on; each removal notifies it.
   */
  protected final Object taskRemoved = new Object();

  /**
   * Removes the entry if present, closes the task's Ibis send port when Ibis is running, and wakes
   * prepareRestart.
   */
  private synchronized void removeTaskAdapter(Uuid taskID) {
    if (TaskToAdapterMapping.containsKey(taskID)) TaskToAdapterMapping.remove(taskID);
    if (ibisServer != null) ibisServer.closeSendPort(taskID);
    synchronized (taskRemoved) {
      taskRemoved.notifyAll();
    }
  }

  /**
   * Disables new requests, waits until every registered task has removed itself, then shuts down
   * and terminates the join manager. Errors during shutdown are ignored, so it returns true.
   */
  public boolean prepareRestart() {
    enabled = false;
    logger.fine("Preparing for restart...");
    try {
      while (!TaskToAdapterMapping.isEmpty()) {
        logger.fine("Waiting for task termination. " + TaskToAdapterMapping.size() + " task(s) left.");
        synchronized (taskRemoved) {
          taskRemoved.wait();
        }
      }
    } catch (InterruptedException e) {
    }

    try {
      shutdown();
      serviceContext.getJoinManager().terminate();
    } catch (Throwable e) {
    }

    return true;
  }

}
