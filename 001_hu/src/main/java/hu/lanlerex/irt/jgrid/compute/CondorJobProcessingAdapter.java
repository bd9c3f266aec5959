/*
 * Runs one external job described by a properties file and collects its output. The constructor
 * fixes the result directory workingdirectory/downloadable/result/<jobID>. run reads info.job from
 * the job input directory, executes its main entry as a command, and copies stdout to job.out and
 * stderr to job.err. Any failure instead writes the exception's stack trace to job.err.
 */
package hu.lanlerex.irt.jgrid.compute;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Properties;

public class CondorJobProcessingAdapter
        implements java.lang.Runnable
{
    final long jobID;
    final File jobinputdir;
    final String separator = File.separator;
    final File resultdir;

    public CondorJobProcessingAdapter(long jobID, File jobinputdir,
            String workingdirectory)
    {
        this.jobID = jobID;
        this.jobinputdir = jobinputdir;
        // For example, job 42 in /work gives /work/downloadable/result/42 on a Unix-like system.
        String resultdirname = workingdirectory + separator + "downloadable"
                + separator + "result" + separator + String.valueOf(jobID);
        resultdir = new File(resultdirname);
        // mkdir creates only the last level, and its result is ignored. The downloadable/result
        // parent must already exist, or the later file writes fail.
        resultdir.mkdir();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Runnable#run()
     */
    public void run()
    {
        try
        {
            // info.job is a java.util.Properties file in the job's input directory.
            File infofile = new File(jobinputdir + separator + "info.job");
            if (!infofile.exists()) throw new IOException(
                    "Missing job information.");
            Properties jobinfo = new Properties();
            jobinfo.load(new FileInputStream(infofile));
            // The main property holds the whole command line. Runtime.exec(String) splits it on
            // whitespace into the program and its arguments.
            String executable = jobinfo.getProperty("main");
            if (executable == null)
                throw new IOException(
                        "No main entry found in the job information file");
            System.out.println("Executing Condor command...");
            Process pid = Runtime.getRuntime().exec(executable);
            InputStream is = pid.getInputStream();
            OutputStream out = pid.getOutputStream();
            // err is declared final so that the anonymous copier thread can read it.
            final InputStream err = pid.getErrorStream();

            // the error stream is read at the same time, so that neither pipe fills up and blocks the job
            Thread errCopier = new Thread()
            {
                public void run()
                {
                    try
                    {
                        copyStreamToFile(err, new File(resultdir, "job.err"));
                    } catch (IOException ex)
                    {
                        System.out.println("JobProcessingAdapter error: "
                                + ex.getMessage());
                    }
                }
            };
            errCopier.start();
            copyStreamToFile(is, new File(resultdir, "job.out"));
            // join makes run wait until both stdout and stderr have reached end of stream before
            // closing the process streams.
            errCopier.join();

            is.close();
            out.close();
            err.close();
        } catch (Exception ex)
        {
            // write error message to file
            try
            {
                // The stack trace is written through a non-appending FileOutputStream, so any
                // stderr already copied into job.err is replaced by it.
                File errfile = new File(resultdir, "job.err");
                if (!errfile.exists()) errfile.createNewFile();
                ex.printStackTrace(new PrintStream(new FileOutputStream(
                        errfile), true));
            } catch (Exception otherex)
            {
                // If even the error file cannot be written, for example because the result
                // directory is missing, the error only goes to standard output.
                System.out.println("JobProcessingAdapter error: "
                        + otherex.getMessage());
            }
        }
    }

    private void copyStreamToFile(InputStream stream, File file)
            throws IOException
    {
        // copying the output to file
        FileOutputStream out = new FileOutputStream(file);
        // The stream is copied in chunks of at most 1024 bytes. A read may return fewer, and the
        // loop writes exactly count bytes each time until read returns -1.
        byte[] buffer = new byte[1024];
        // read and write
        int count;

        while ((count = stream.read(buffer, 0, buffer.length)) != -1)
        {
            out.write(buffer, 0, count);
        }

        out.flush();
    }
}
