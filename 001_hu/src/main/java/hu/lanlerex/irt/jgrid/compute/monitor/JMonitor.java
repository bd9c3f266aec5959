/*
 * Writes one trace file per task, turning each monitoring call into a line of space-separated
 * numeric fields sent through a java.util.logging Logger. grmStart builds the task's logger and
 * stores it, its start time and its process id in three maps keyed by the task's Uuid. Every later
 * event method reads those maps, computes milliseconds elapsed since the start, and logs one line
 * while holding a lock on that task's logger. grmExit writes the final record, closes the handlers
 * and removes the logger and id entries, after which isMonitoringFinished reports true for that
 * task.
 */
package hu.lanlerex.irt.jgrid.compute.monitor;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.MemoryHandler;

import net.jini.id.Uuid;

/**
 * The JGrid monitoring functionality.
 * The grmXXX methods correspond to the GRM-api methods.
 */

public class JMonitor
{
    //Tasks of the form <taskID,logger>
    HashMap loggers = null;
    //Timestamps of the beginning of traces of the form <taskID,timestamp>
    HashMap times = null;
    //Logger ids of the form <taskID,Integer. correesponds to the number of registered tasks>
    HashMap ids = null;
    //Total number of registered loggers;
    static int loggerCount = 0;
    //Number of log messages to buffer.
    final int MEMORY_BUFFER_SIZE;
    // Name of Host on which the program is running
    final String Hostname;
    //The output directory of the tracefiles.
    String OutputDir;
    // taski monitoring with "standard", java loggger.

    Logger computeLogger;
    public void grmStart(Uuid UniqueID, String appName, String procName, int id)throws IOException, SecurityException
    {
        //logger nem letezik
        Logger currentLogger=null;

        // Boxed so it can be stored in the ids map and later written back into each record of this
        // task.
        Integer Process_Id=new Integer(id);

        // newLogger registers the logger and the start time, so the ids entry must be added right
        // after for the other grm methods to find a complete set.
        currentLogger=newLogger(UniqueID);
        ids.put(UniqueID,Process_Id);
        synchronized(currentLogger)
        {
            // Start record, type 1: the elapsed-time field is written as a literal 0 because no
            // time has passed since newLogger stored the start time.
            currentLogger.fine("1 "+Process_Id+" -1 -1    0 "+"0"+" "+Process_Id+" "+procName+" "+Hostname);
        }
        return;
    }

    public void grmExit(Uuid UniqueID)
    {
        // Elapsed time is now minus the start stored by newLogger; for example start 1000 and now
        // 1250 gives 250. This lookup runs before the loggers check, so it relies on grmStart
        // having been called for this task.
        long time=System.currentTimeMillis();
        long start = ((Long)times.get(UniqueID)).longValue();

        Logger currentLogger=null;
        Integer Process_Id=null;

        // An unknown task falls through and returns quietly here, unlike the other event methods,
        // which throw.
        if(loggers.containsKey(UniqueID))
        {
            currentLogger=(Logger)loggers.get(UniqueID);
            Process_Id=(Integer)ids.get(UniqueID);
            synchronized(currentLogger)
            {
                currentLogger.fine("2 "+Process_Id+" -1 -1    0 "+(time-start)+" ");
                //issue a close on all the handlers of the logger

                Handler h[]=currentLogger.getHandlers();
                // Closing each handler (the MemoryHandler) also closes its target FileHandler,
                // which ends the trace file.
                for(int i=0;i<h.length;i++)
                {
                    h[i].close();
                }
                // Removing the ids entry makes isMonitoringFinished return true. The times entry
                // is left in place.
                loggers.remove(UniqueID);
                ids.remove(UniqueID);
            }
            return;
        }
    }

    public void grmBeginBlock(Uuid UniqueID, int type, int id)
    {
        long time=System.currentTimeMillis();
        long start = ((Long)times.get(UniqueID)).longValue();

        Logger currentLogger=null;
        Integer Process_Id=null;

        if(loggers.containsKey(UniqueID))
        {
            currentLogger=(Logger)loggers.get(UniqueID);
            Process_Id=(Integer)ids.get(UniqueID);
            synchronized(currentLogger)
            {
                // Block-begin record, type 3, carrying the caller's block type and id after the
                // elapsed time.
                currentLogger.fine("3 "+Process_Id+" -1 -1    0 "+(time-start)+" "+type+" "+id);
            }
            return;
        }
        throw  new IllegalStateException("Missing call to grmStart!");
    }

    public void grmEndBlock(Uuid UniqueID, int type, int id)
    {
        long time=System.currentTimeMillis();
        long start = ((Long)times.get(UniqueID)).longValue();

        Logger currentLogger=null;
        Integer Process_Id=null;

        if(loggers.containsKey(UniqueID))
        {
            currentLogger=(Logger)loggers.get(UniqueID);
            Process_Id=(Integer)ids.get(UniqueID);
            synchronized(currentLogger)
            {
                // Block-end record, type 4, with the same field layout as the type 3 record in
                // grmBeginBlock.
                currentLogger.fine("4 "+Process_Id+" -1 -1    0 "+(time-start)+" "+type+" "+id);
            }
            return;
        }
        throw  new IllegalStateException("Missing call to grmStart!");
    }

    public void grmSend(Uuid UniqueID, int targetID, int commID, int bytes)
    {
        long time=System.currentTimeMillis();
        long start = ((Long)times.get(UniqueID)).longValue();

        Logger currentLogger=null;
        Integer Process_Id=null;

        if(loggers.containsKey(UniqueID))
        {
            currentLogger=(Logger)loggers.get(UniqueID);
            Process_Id=(Integer)ids.get(UniqueID);
            synchronized(currentLogger)
            {
                // Send record, type 5: the target id sits in the eighth field and the
                // communication id and byte count come last.
                currentLogger.fine("5 "+Process_Id+" -1 -1    0 "+(time-start)+" 0 "+targetID+" 0 0 "+commID+" "+bytes);
            }
            return;
        }
        throw new IllegalStateException("Missing call to grmStart!");
    }

    public void grmReceive(Uuid UniqueID, int sourceID, int commID, int bytes)
    {
        long time=System.currentTimeMillis();
        long start = ((Long)times.get(UniqueID)).longValue();

        Logger currentLogger=null;
        Integer Process_Id=null;

        if(loggers.containsKey(UniqueID))
        {
            currentLogger=(Logger)loggers.get(UniqueID);
            Process_Id=(Integer)ids.get(UniqueID);
            synchronized(currentLogger)
            {
                // Receive record, type 6: a fixed 7 is followed by zero fields, then the source
                // id, the communication id and the byte count.
                currentLogger.fine("6 "+Process_Id+" -1 -1    0 "+(time-start)+" 7 0 0 0 "+sourceID+" "+commID+" "+bytes);
            }
            return;
        }
        throw new IllegalStateException("Missing call to grmStart!");
    }

    public void grmMcast(Uuid UniqueID, int[] targIDs, int commID, int bytes)
    {
        long time=System.currentTimeMillis();
        long start = ((Long)times.get(UniqueID)).longValue();

        Logger currentLogger=null;
        Integer Process_Id=null;

        if(loggers.containsKey(UniqueID))
        {
            currentLogger=(Logger)loggers.get(UniqueID);
            Process_Id=(Integer)ids.get(UniqueID);
            synchronized(currentLogger)
            {
                // A multicast is logged as one type 5 send line per target, all with the same
                // timestamp, so an empty array logs nothing but still returns normally.
                for(int i=0;i<targIDs.length;i++)
                {
                    currentLogger.fine("5 "+Process_Id+" -1 -1    0 "+(time-start)+" 0 "+targIDs[i]+" 0 0 "+commID+" "+bytes);
                }
                return;
            }
        }
        throw new IllegalStateException("Missing call to grmStart!");
    }

    public void grmDefine(Uuid UniqueID, int eid, String desc)
    {
        // Accepted but records nothing.
        return;
    }

    public void grmEvent(Uuid UniqueID, int eid, String desc)
    {
        return;
    }

    public void grmMigrate_Close(Uuid UniqueID)
    {
        long time=System.currentTimeMillis();
        long start = ((Long)times.get(UniqueID)).longValue();

        Logger currentLogger=null;
        Integer Process_Id=null;

        if(loggers.containsKey(UniqueID))
        {
            currentLogger=(Logger)loggers.get(UniqueID);
            Process_Id=(Integer)ids.get(UniqueID);
            synchronized(currentLogger)
            {
                // Migration-close record, type 14, holding only the elapsed time.
                currentLogger.fine("14 "+Process_Id+" -1 -1    0 "+(time-start));
            }
            return;
        }
        throw  new IllegalStateException("Missing call to grmStart!");
    }

    public void grmMigrate_Restart(Uuid UniqueID, String procname, int id)
    {
        long time=System.currentTimeMillis();
        long start = ((Long)times.get(UniqueID)).longValue();

        Logger currentLogger=null;
        Integer Process_Id=null;

        if(loggers.containsKey(UniqueID))
        {
            currentLogger=(Logger)loggers.get(UniqueID);
            Process_Id=(Integer)ids.get(UniqueID);
            synchronized(currentLogger)
            {
                // Migration-restart record, type 13, carrying the new id, the process name and
                // this monitor's host name.
                currentLogger.fine("13 "+Process_Id+" -1 -1    0 "+ (time-start) + " " + id + " " + procname + " " + Hostname );
            }
            return;
        }
        throw new IllegalStateException("Missing call to grmStart!");
    }

    private Logger newLogger(Uuid UniqueID)throws SecurityException, IOException
    {
        Long time = new Long(System.currentTimeMillis());
        Handler filehandler = null;
        MemoryHandler memhandler = null;

        // Logger.getLogger returns the same logger for the same name, so the static counter adds a
        // suffix and each task gets a new logger with no leftover handlers.
        Logger logger = Logger.getLogger(getClass().getName()+loggerCount,null);
        loggerCount++;

        logger.setLevel(Level.ALL);

        // Keeps trace records out of the parent loggers' handlers, such as the console.
        logger.setUseParentHandlers(false);

        //The name of the file
        filehandler = new FileHandler(OutputDir + UniqueID.toString() + ".trace");

        //Add MemoryHandler
        memhandler = new MemoryHandler(filehandler, MEMORY_BUFFER_SIZE, Level.ALL);

        //Add our formatter
        filehandler.setFormatter(new Tape_PVM_formatter(time.longValue()));
        // The MemoryHandler's push level is ALL, so each record is forwarded to the file handler
        // as soon as it is published. The file is OutputDir plus the task Uuid plus ".trace", and
        // the formatter receives the same start time that is stored in times.
        logger.addHandler(memhandler);

        //Keep track of loggers
        loggers.put(UniqueID,logger);
        times.put(UniqueID,time);

        return logger;
    }

    /*
     * @param outputDir
     * The directory where the tracefiles are stored.
     * If directory does not exist, the working directory is used instead.
     * @param buffer_size The maximum number of log messages to buffer
     */

    public JMonitor(String outputDir, String hostname, int buffer_size, Logger logger)
    {

        loggers = new HashMap();
        ids = new HashMap();
        times = new HashMap();

        // Anything that is not an existing directory makes the monitor fall back to the JVM
        // working directory.
        File dir = new File(outputDir);

        if((dir.exists())&&(dir.isDirectory()))
            OutputDir=outputDir;
        else
            OutputDir = System.getProperty("user.dir");

        // A trailing separator lets newLogger build file paths by plain string concatenation.
        if(!OutputDir.endsWith(java.io.File.separator))
            OutputDir += java.io.File.separator;

        Hostname = hostname;

        // Non-positive sizes are raised to 1, so a buffer_size of 0 or -5 becomes 1 and
        // MemoryHandler always gets a positive size.
        MEMORY_BUFFER_SIZE = ((buffer_size <= 0)? 1 : buffer_size);
        computeLogger=logger;
        return;
    }

    public String getOutputDir()
    {
        return OutputDir;
    }

    public boolean isMonitoringFinished(Uuid taskID)
    {
        // Returns true both for tasks that have exited and for tasks that never called grmStart.
        return !ids.containsKey(taskID);
    }
}
