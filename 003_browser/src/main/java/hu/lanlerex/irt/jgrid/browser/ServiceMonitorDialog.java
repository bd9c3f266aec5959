/*
 * A non-modal dialog that shows live monitoring data as five time-series charts in tabs. The
 * constructor runs jbInit, which starts a MonitoringThread, creates a ServiceCountDataMap, builds
 * one chart per dataset and registers the thread as a trust checker listener. The chart builders
 * read datasets from the thread and the map, so both must exist before the charts are built.
 * this_windowOpened and this_windowClosing add and remove the data map as a listener and switch
 * the thread's activity on and off.
 */
package hu.lanlerex.irt.jgrid.browser;

import hu.lanlerex.irt.jgrid.browser.monitor.MonitoringThread;
import hu.lanlerex.irt.jgrid.browser.monitor.ServiceCountDataMap;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.LogarithmicAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.renderer.xy.XYStepRenderer;

/**
 * The purpose of this class is to monitor the current network usage,
 * the usage of services deployed against the network.
 *
 */
public class ServiceMonitorDialog extends JDialog implements Runnable{

  /**
   * Interval in milliseconds passed to the MonitoringThread constructor; 5000L is five seconds.
   */
  private static long monitorInterval = 5000L;

  /**
   * Interval in milliseconds passed to the ServiceCountDataMap constructor.
   */
  private static long serviceCountInterval = 5000L;

  JPanel panel1 = new JPanel();

  BorderLayout borderLayout1 = new BorderLayout();

  JTabbedPane jTabbedPane1 = new JTabbedPane();

  JPanel jPanel1 = new JPanel();

  JPanel jPanel2 = new JPanel();

  /**
   * Trust checker, used to query the currently available services on the network.
   */
  private TrustChecker trustChecker = null;

  /**
   * Dataset for the service history chart; the trust checker feeds it only between windowOpened
   * and windowClosing.
   */
  private ServiceCountDataMap serviceCountDataMap;

  /**
   * Started once in jbInit; this class afterwards only toggles it with setActive.
   */
  private MonitoringThread monitoringThread;

  /**
   * Constructor used to create a ServiceMonitorDialog.
   * @param frame owner frame
   * @param trustChecker trust checker to listen to
   */
  public ServiceMonitorDialog(Frame frame, TrustChecker trustChecker) {
    // Passing false makes the dialog non-modal, so the owner stays usable; the owner is null when
    // the single-argument constructor is used.
    super(frame, "Service Monitor", false);
    this.trustChecker = trustChecker;
    // Any setup failure is logged instead of thrown, so the constructor can return a partly built
    // dialog.
    try {
      jbInit();
      pack();
    }
    catch(Exception ex) {
      LogTabbedPane.getInstance().logException(ex);
    }
  }

  /**
   *
   * @param serviceCache TrustChecker
   */
  public ServiceMonitorDialog(TrustChecker serviceCache) {
    this(null, serviceCache);
  }

  private void jbInit() throws Exception {

    // Hiding instead of disposing keeps the dialog, its charts and its thread so the same instance
    // can be shown again.
    setDefaultCloseOperation(HIDE_ON_CLOSE);
    setSize(400, 300);
    this.addWindowListener(new ServiceMonitorDialog_this_windowAdapter(this));

    // create the monitoring thread
    monitoringThread = new MonitoringThread(monitorInterval);
    // The thread must be created before the chart builders, which read its series collections.
    monitoringThread.start();

    // create our datamap
    serviceCountDataMap = new ServiceCountDataMap(serviceCountInterval);

    // create the charts
    jTabbedPane1.add(createServiceNumberChart(), "ServiceHistory");
    // Tabs are added in this order, so the service history tab comes first.
    jTabbedPane1.add(createComputeCPUChart(), "Service utilisation");
    jTabbedPane1.add(createComputeSystemChart(), "Server utilisation");
    jTabbedPane1.add(createComputeMemoryChart(), "Memory usage");
    jTabbedPane1.add(createComputeRoundtripChart(), "Service round-trip time");

    panel1.setLayout(borderLayout1);
    getContentPane().add(panel1);

    // add the created thread as a listener to trust checker
    trustChecker.addListener(monitoringThread);

    // A null trust checker fails on the addListener call before this line, and the constructor
    // catches that failure.
    panel1.add(jTabbedPane1, BorderLayout.CENTER);
  }

  private JPanel createServiceNumberChart() {
    JFreeChart chart = ChartFactory.createTimeSeriesChart(
      "Number of available services",
      "Time",
      "Number of services",
      serviceCountDataMap,
      true, // legend
      true, // tooltips
      false // urls
    );

    final XYPlot plot = chart.getXYPlot();
    // A step renderer draws each service count as a flat level until the next change.
    final XYItemRenderer renderer = new XYStepRenderer();

    // The time axis shows a sliding window of 60000 ms, which is the most recent minute.
    plot.getDomainAxis().setFixedAutoRange(60000.0);  // 1 minutes

    final ValueAxis axis = plot.getRangeAxis();
    // Integer tick units keep the count axis at whole numbers of services.
    axis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
    plot.setRenderer(renderer);
    return new ChartPanel(chart);
  }

  private JPanel createComputeCPUChart() {

    // create the chart
    JFreeChart chart = ChartFactory.createTimeSeriesChart(
      "Service utilisation",
      "Time",
      "Average CPU usage (%)",
      monitoringThread.getCpuSeriesCollection(),
      true,  // legend
      true,    // tooltips
      false    // urls
    );

    final XYPlot plot = chart.getXYPlot();

    final XYItemRenderer renderer = new StandardXYItemRenderer();

    plot.getDomainAxis().setFixedAutoRange(60000.0);  // 1 minutes

    final ValueAxis va = plot.getRangeAxis();
    // The CPU axis is fixed from 0 to 100 percent.
    va.setUpperBound(100.0);
    va.setLowerBound(0.0);

    plot.setRenderer(renderer);

    return new ChartPanel(chart);
  }

  private JPanel createComputeMemoryChart() {

    // create the chart
    JFreeChart chart = ChartFactory.createTimeSeriesChart(
      "Used memory",
      "Time",
      "",
      monitoringThread.getMemorySeriesCollection(),
      true,  // legend
      true,    // tooltips
      false    // urls
    );

    final XYPlot plot = chart.getXYPlot();

    final XYItemRenderer renderer = new StandardXYItemRenderer();

    plot.getDomainAxis().setFixedAutoRange(60000.0);  // 1 minutes

    // A logarithmic axis spans 1024*1024 = 1048576 bytes (1 MiB) to 1024^3 = 1073741824 bytes (1
    // GiB); both fit in int arithmetic.
    final LogarithmicAxis la = new LogarithmicAxis("Used memory [bytes]");
    plot.setRangeAxis(la);
    la.setLowerBound(1024 * 1024);
    la.setUpperBound(1024 * 1024 * 1024);
    plot.setRenderer(renderer);

    return new ChartPanel(chart);
  }

  private JPanel createComputeSystemChart() {

    // create the chart
    final JFreeChart chart = ChartFactory.createTimeSeriesChart(
      "System",
      "Time",
      "SystemLoad",
      monitoringThread.getSystemSeriesCollection(),
      true,  // legend
      true,    // tooltips
      false    // urls
    );

    final XYPlot plot = chart.getXYPlot();

    final XYItemRenderer renderer = new StandardXYItemRenderer();

    plot.getDomainAxis().setFixedAutoRange(60000.0);  // 1 minutes

    final ValueAxis va = plot.getRangeAxis();
    // The system load axis is fixed from 0 to 100, the same as the CPU chart.
    va.setUpperBound(100.0);
    va.setLowerBound(0.0);

    plot.setRenderer(renderer);

    return new ChartPanel(chart);
  }

  private JPanel createComputeRoundtripChart() {

    // create the chart
    final JFreeChart chart = ChartFactory.createTimeSeriesChart(
      "RoundTrip",
      "Time",
      "Round-trip (ms)",
      monitoringThread.getRoundTripSeriesCollection(),
      true,  // legend
      true,    // tooltips
      false    // urls
    );

    final XYPlot plot = chart.getXYPlot();

    final XYItemRenderer renderer = new StandardXYItemRenderer();

    plot.getDomainAxis().setFixedAutoRange(60000.0);  // 1 minutes

    // A logarithmic axis from 0.1 to 1000.0 ms covers four decades of round-trip time.
    final LogarithmicAxis la = new LogarithmicAxis("Round-trip time [ms]");
    plot.setRangeAxis(la);
    la.setLowerBound(0.1);
    la.setUpperBound(1000.0);
    plot.setRenderer(renderer);

    return new ChartPanel(chart);
  }

  public void run() {
  }

  /**
   * Detaches the data map and deactivates the thread, so nothing updates the charts while the
   * dialog is closed.
   */
  void this_windowClosing(WindowEvent e) {
    trustChecker.removeListener(serviceCountDataMap);
    monitoringThread.setActive(false);
  }

  /**
   * Reverses windowClosing by attaching the data map again and reactivating the thread.
   */
  void this_windowOpened(WindowEvent e) {
    trustChecker.addListener(serviceCountDataMap);
    monitoringThread.setActive(true);
  }
}
