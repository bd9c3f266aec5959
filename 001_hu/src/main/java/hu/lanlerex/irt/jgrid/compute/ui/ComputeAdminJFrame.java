/*
 * Builds a three-tab Swing window for administering one compute service found through a Jini
 * ServiceItem: an Admin tab to enable or disable the service, a Log tab that receives the
 * service's log output, and a Tasks tab listing its tasks. The constructor takes the admin and
 * monitor proxies from the service item, lays out the components in jbInit, and then starts a
 * TaskListRefresher thread. The Admin tab's button is bound to EnableDisableAction, whose labels
 * are set once the service's current state is read on the event dispatch thread. Task data flows
 * from csAdmin.getTaskInformation into TaskTableModel, either from the Refresh button or from the
 * refresher's timed loop. Closing the window stops the log listener and ends that thread.
 */
package hu.lanlerex.irt.jgrid.compute.ui;

import hu.lanlerex.irt.jgrid.util.logging.LoggingPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.RemoteException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;

import jgrid.comp.compute.ComputeServiceAdmin;
import jgrid.monitoring.Monitoring;
import jgrid.monitoring.ServiceMonitor;

import net.jini.admin.Administrable;
import net.jini.core.lookup.ServiceItem;

/**
 * 
 * Admin and status interface for compute service. 
 */
public class ComputeAdminJFrame extends JFrame {
	/**
	 * The actions are created before the buttons that take them, because field initializers run in
	 * order; each button reads its text, mnemonic and tooltip from its action.
	 */
	final Action startStopAction        = new StartStopAction();
	final EnableDisableAction    enableDisableAction   = new EnableDisableAction();
	final Action clearAction        = new ClearAction();
	
	/**
	 * Stays null when no item is given, when the service is not Administrable, or when getAdmin
	 * throws; serviceMonitor is set the same way from Monitoring.
	 */
	ComputeServiceAdmin csAdmin = null;
	ServiceMonitor serviceMonitor = null;
	/**
	 * Bound to enableDisableAction, so its label follows the action's NAME whenever prepareEnable
	 * or prepareDisable runs.
	 */
	JToggleButton enableBtn = new JToggleButton(enableDisableAction);
	
	GridBagLayout gridBagLayout1 = new GridBagLayout();
	JLabel jLabel1 = new JLabel();
	JTabbedPane jTabbedPane1 = new JTabbedPane();
	JPanel adminPane = new JPanel();
	GridBagLayout gridBagLayout2 = new GridBagLayout();
	JPanel logPane = new JPanel();
	JPanel jButtonPanel = new JPanel();
	BorderLayout borderLayout1 = new BorderLayout();
	/**
	 * Holds the log listener's host and port; the Log tab's fields are filled from it and are
	 * written back into it on Start.
	 */
	LoggingPanel loggingPanel = new LoggingPanel();
	JButton jStartStopButton = new JButton(startStopAction);
	JButton jClearButton = new JButton(clearAction);
	JPanel taskPane = new JPanel();
	JScrollPane jScrollPane1 = new JScrollPane();
	/**
	 * The table always holds a TaskTableModel; taskListRefresh_actionPerformed casts its model
	 * back to that type.
	 */
	JTable taskTable = new JTable(new TaskTableModel());
	BorderLayout borderLayout2 = new BorderLayout();
	JButton jButton1 = new JButton();
	private JTextField logPortTextField;
	private JLabel logPortLabel;
	private JTextField logHostTextField;
	private JLabel logHostLabel;
	JPanel tackControlPanel = new JPanel();
	JCheckBox taskRefreshCheckBox = new JCheckBox();
	JSpinner taskRefreshSpinner = new JSpinner();
	GridBagLayout gridBagLayout3 = new GridBagLayout();
	JLabel jLabel2 = new JLabel();
	/**
	 * Assigned after pack; the checkbox, spinner and window listeners all call into it.
	 */
	TaskListRefresher taskListRefresher;
	
	// JavaBean default constructor
	public ComputeAdminJFrame() throws HeadlessException {
		// With no item there is no title, both proxies stay null, and the admin button stays
		// disabled.
		this(null);
	}
	
	/**
	 * Reads the admin and monitor proxies from the item's service object; a failed remote call is
	 * only printed, which leaves that proxy null, and the window is still built.
	 */
	public ComputeAdminJFrame(ServiceItem item) throws HeadlessException {
		if (item != null) {
			Object service = item.service;
			this.setTitle("ComputeService Admin (" + item.serviceID + ")");
			// Get admin proxy interface
			if (service instanceof Administrable) {
				try {
					csAdmin = (ComputeServiceAdmin) ((Administrable)service).getAdmin();				
				} catch (RemoteException ex) {
					System.out.println("Error getting admin proxy: " + ex.getMessage());
				}
			}
			
			// Get Monitor proxy interface
			if (service instanceof Monitoring) {
				try {
					serviceMonitor = (ServiceMonitor) ((Monitoring)service).getMonitor();				
				} catch (RemoteException ex) {
					System.out.println("Error getting service monitor" + ex.getMessage());
				}
			}
		}
			
		// Layout errors are printed rather than thrown, so the frame is still packed and the
		// refresher is still started.
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		pack();
		// The thread begins idle: with the checkbox unselected, its run loop waits until
		// notifyThread is called.
		taskListRefresher = new TaskListRefresher();
		new Thread(taskListRefresher).start();
	}

	private void jbInit() throws Exception {
		// Query the service state later on the event dispatch thread
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				try {
					enableBtn.setText("Refreshing");
					jLabel1.setText("Refreshing service state...");
					// The state picks the label: an enabled service gets the Disable action, and a
					// disabled one gets the Enable action.
					boolean serviceState = csAdmin.isEnabled();
					if (serviceState)
						enableDisableAction.prepareDisable();
					else
						enableDisableAction.prepareEnable();
					
					if (csAdmin != null) {
						enableDisableAction.setEnabled(true);						
					}
				} catch (Exception ex) {
				}
			}
		});
		
		enableBtn.setMaximumSize(new Dimension(80, 23));
		enableBtn.setMinimumSize(new Dimension(80, 23));
		enableBtn.setPreferredSize(new Dimension(80, 23));
		this.getContentPane().setLayout(gridBagLayout1);
		adminPane.setLayout(gridBagLayout2);
		logPane.setLayout(borderLayout1);
		logPane.setPreferredSize(new Dimension(500, 400));
		// Disposing on close still lets the window adapter run this_windowClosing first, which
		// stops logging and the refresher thread.
		this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		this.addWindowListener(new ComputeAdminJFrame_this_windowAdapter(this));
		taskPane.setLayout(borderLayout2);
		jButton1.setMaximumSize(new Dimension(80, 23));
		jButton1.setMinimumSize(new Dimension(80, 23));
		jButton1.setPreferredSize(new Dimension(80, 23));
		jButton1.setText("Refresh");
		jButton1.addActionListener(new ComputeAdminJFrame_jButton1_actionAdapter(this));
		taskRefreshCheckBox.setText("Auto refresh every");
		taskRefreshCheckBox.addActionListener(new ComputeAdminJFrame_taskRefreshCheckBox_actionAdapter(this));
		tackControlPanel.setDebugGraphicsOptions(0);
		tackControlPanel.setLayout(gridBagLayout3);
		taskRefreshSpinner.setPreferredSize(new Dimension(40, 18));
		taskRefreshSpinner.addChangeListener(new ComputeAdminJFrame_taskRefreshSpinner_changeAdapter(this));
		jLabel2.setText("second(s)");
		jClearButton.setMaximumSize(new Dimension(71, 23));
		jClearButton.setMinimumSize(new Dimension(71, 23));
		jClearButton.setPreferredSize(new Dimension(71, 23));
		jClearButton.setText("Clear");
		jStartStopButton.setMaximumSize(new Dimension(71, 23));
		jStartStopButton.setMinimumSize(new Dimension(71, 23));
		jStartStopButton.setPreferredSize(new Dimension(71, 23));
		jStartStopButton.setText("Start");
		// The task control row holds the checkbox, the spinner, the second(s) label and the
		// Refresh button in columns 0 to 3; only the button has weightx, so spare width goes to
		// its cell and the EAST anchor pushes it right.
		tackControlPanel.add(taskRefreshCheckBox,               new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
			            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 10, 5, 0), 0, 0));
		tackControlPanel.add(taskRefreshSpinner,               new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
	            ,GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 10, 5, 10), 0, 0));
		this.getContentPane().add(jTabbedPane1,                new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
	            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		jTabbedPane1.add(adminPane, "Admin");
		adminPane.add(jLabel1,                 new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0));
		adminPane.add(enableBtn,           new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
           ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
		jTabbedPane1.add(logPane, "Log");
		// Six columns hold the host label, host field, port label, port field, Start/Stop and
		// Clear; the host field, port field and both button columns share the spare width.
		GridBagLayout jButtonPanelLayout = new GridBagLayout();
		jButtonPanelLayout.rowWeights = new double[] {0.1};
		jButtonPanelLayout.rowHeights = new int[] {7};
		jButtonPanelLayout.columnWeights = new double[] {0.0, 0.1, 0.0, 0.1, 0.1, 0.1};
		jButtonPanelLayout.columnWidths = new int[] {27, 7, 30, 7, 7, 7};
		jButtonPanel.setLayout(jButtonPanelLayout);
		logHostLabel = new JLabel();
		jButtonPanel.add(logHostLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
	            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 2, 0, 0), 0, 0));
		logHostLabel.setText("Host");
		logHostTextField = new JTextField();
		jButtonPanel.add(logHostTextField, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
	            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 4, 0, 0), 0, 0));
		// The host and port fields start from the logging panel's current listening address, so
		// pressing Start without edits reuses it.
		logHostTextField.setText(loggingPanel.getLocalhost().getHostAddress());
		logPortLabel = new JLabel();
		jButtonPanel.add(logPortLabel, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
	            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
		logPortLabel.setText("Port");
		logPortTextField = new JTextField();
		jButtonPanel.add(logPortTextField, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0
	            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 20), 0, 0));
		logPortTextField.setSize(60, 20);
		logPortTextField.setPreferredSize(new Dimension(60, 20));
		logPortTextField.setDragEnabled(true);
		logPortTextField.setText(String.valueOf(loggingPanel.getLocalPort()));
		jButtonPanel.add(jStartStopButton, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0
	            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 0, 0));
		jButtonPanel.add(jClearButton, new GridBagConstraints(5, 0, 1, 1, 0.0, 0.0
	            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 0, 0));
		logPane.add(jButtonPanel, BorderLayout.SOUTH);
		logPane.add(loggingPanel, BorderLayout.CENTER);
		jTabbedPane1.add(taskPane, "Tasks");
		taskPane.add(jScrollPane1,  BorderLayout.CENTER);
		jScrollPane1.getViewport().add(taskTable, null);
		taskPane.add(tackControlPanel,  BorderLayout.SOUTH);
		tackControlPanel.add(jButton1,         new GridBagConstraints(3, 0, 1, 1, 1.0, 0.0
            ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0, 5, 10), 0, 0));
		tackControlPanel.add(jLabel2, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
	            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		taskRefreshCheckBox.setSelected(false);
	}
	
	 /**
     * Shows an error dialog
     */
    private void showError(String string) {
        JOptionPane.showMessageDialog(this, string, "Error", JOptionPane.ERROR_MESSAGE);
    }
    
    //////////////////////////// EVENT HANDLING //////////////////////////////
    void this_windowClosing(WindowEvent e) {
		// Order matters here: clearing the checkbox ends the refresher's inner refresh loop, which
		// does not check finishjob, so the stop call that follows can end the thread.
		loggingPanel.stop();
		taskRefreshCheckBox.setSelected(false);
		taskListRefresher.stop();
	}

    //////////////////////////// INNER CLASSES /////////////////////////////
    /**
     * Enable/Disable action.
     */
    class EnableDisableAction extends AbstractAction {
        /**
         * Starts disabled; the queued state query in jbInit enables it once the current state is
         * known.
         */
        public EnableDisableAction() {
            setEnabled(false);
        }

        /**
         * Relabels the action for a service that is currently enabled, so the next press sends
         * Disable, and updates the status label to match.
         */
        void prepareDisable() {
            putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_D));
            putValue(ACTION_COMMAND_KEY, "Disable");
            putValue(LONG_DESCRIPTION, "Disable Compute Service");
            putValue(NAME, "Disable");
            putValue(SHORT_DESCRIPTION, "Disable");
            ComputeAdminJFrame.this.jLabel1.setText("Service is ENABLED.");
        }
        
        /**
         * Mirror of prepareDisable for a disabled service: the next press sends Enable.
         */
        void prepareEnable() {
            putValue(MNEMONIC_KEY,  new Integer(KeyEvent.VK_E));
            putValue(ACTION_COMMAND_KEY, "Enable");
            putValue(LONG_DESCRIPTION, "Enable Compute Service");
            putValue(NAME, "Enable");
            putValue(SHORT_DESCRIPTION, "Enable");
            ComputeAdminJFrame.this.jLabel1.setText("Service is DISABLED.");
        }

        ///////////////////// AbstractAction methods /////////////////
        public void actionPerformed(ActionEvent e) {
        	// The action command set by the last prepare call decides the direction; the labels
        	// flip only after the remote setEnabled returns, and on failure the message is shown
        	// while the labels keep their old state.
        	try {
        		if (e.getActionCommand().equals("Disable")) {
        			csAdmin.setEnabled(false);
        			prepareEnable();
        		} else {
        			csAdmin.setEnabled(true);
        			prepareDisable();
        		}
			} catch (Exception ex) {
				ex.printStackTrace();
				showError(ex.getMessage());
			}
        }
    }

    /**
     * Start/Stop logging action
     */
    class StartStopAction extends AbstractAction {
        /**
         * Begins in the Start state; actionPerformed switches ACTION_COMMAND_KEY between Start and
         * Stop and reads it back to choose the branch.
         */
        public StartStopAction() {
            putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_S));
            putValue(ACTION_COMMAND_KEY, "Start");
            putValue(LONG_DESCRIPTION, "Start logging client listening");
            putValue(NAME, "Start");
            putValue(SHORT_DESCRIPTION, "Start");
            setEnabled(true);
        }

        ///////////////////// AbstractAction methods /////////////////
        public void actionPerformed(ActionEvent e) {
        	// On the start path, the host and port from the text fields go into the logging panel
        	// first; a bad value shows a message and returns before anything starts.
        	if (e.getActionCommand().equals("Start")) {
				try {
					loggingPanel.setLocalhost(InetAddress.getByName(logHostTextField.getText()));
					int port = Integer.parseInt(logPortTextField.getText());
					// Accepts 0 through 65535; for example 70000 parses but is rejected here and
					// reported through the same invalid-port message as non-numeric text.
					if (port < 0 || port > 65535) {
						throw new NumberFormatException();
					} else {
						loggingPanel.setLocalPort(port);
					}
				} catch (UnknownHostException e1) {
					JOptionPane.showMessageDialog(ComputeAdminJFrame.this, "Unknown host: " + 
		    				logHostTextField.getText());
		    		return;
				} catch (NumberFormatException e2) {
					JOptionPane.showMessageDialog(ComputeAdminJFrame.this, "Invalid port number: " +
		    				logPortTextField.getText());
		    		return;					
				}
        		// Start logging
        		if ((serviceMonitor != null) && loggingPanel.start()) {
        			// Reached only when a monitor exists and the local listener started; the
        			// short-circuit means start is not attempted without a monitor. The service is
        			// then told to send its log to the panel's address and port.
        			try {
        				// Command service to start log
						serviceMonitor.startLogging(loggingPanel.getLocalhost().getHostAddress(), loggingPanel.getLocalPort());
					} catch (RemoteException ex) {
						showError("Exception by starting logging: " + ex.getMessage());
						// Stopping the listener keeps the local side in step with the service,
						// which did not start logging, and the labels stay on Start.
						loggingPanel.stop();
						return;
					}
        			
            		// Only a fully successful start switches the action to Stop; the S mnemonic is
            		// kept for both states.
            		putValue(ACTION_COMMAND_KEY, "Stop");
                    putValue(LONG_DESCRIPTION, "Stop logging client listening");
                    putValue(NAME, "Stop");
                    putValue(SHORT_DESCRIPTION, "Stop");
        		} else {
    				if (serviceMonitor == null)
    					showError("Service monitor is null");
    				else
    					showError("loggingPanel exception");
        		}
        	} else {
        		// On the stop path, the labels go back to Start only when the logging panel
        		// reports that it stopped; the service monitor is not called here.
        		if (loggingPanel.stop()) {
        			putValue(ACTION_COMMAND_KEY, "Start");
                    putValue(LONG_DESCRIPTION, "Start logging client listening");
                    putValue(NAME, "Start");
                    putValue(SHORT_DESCRIPTION, "Start");
                }
        	}
        }
    }
    
    /**
     * Clear log output
     */
    class ClearAction extends AbstractAction {
        public ClearAction() {
            putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_C));
            putValue(ACTION_COMMAND_KEY, "Clear");
            putValue(LONG_DESCRIPTION, "Clears logger output");
            putValue(NAME, "Clear");
            putValue(SHORT_DESCRIPTION, "Clear");
            setEnabled(true);
        }

        ///////////////////// AbstractAction methods /////////////////
        public void actionPerformed(ActionEvent e) {
        	loggingPanel.clear();
        }
    }
    
    /**
     * Shared by the Refresh button and the refresher thread, which passes a null event that is
     * never read. The whole task array replaces the model's data; any exception is printed and the
     * table keeps its previous rows.
     */
    void taskListRefresh_actionPerformed(ActionEvent e) {
    	try {
			TaskTableModel model = (TaskTableModel)taskTable.getModel();
			model.setData(csAdmin.getTaskInformation());
		} catch (Exception ex) {
			System.out.println("Error getting task list: " + ex.getMessage());
		}
    }

    /**
     * The spinner is editable only while auto refresh is on; selecting the box wakes the refresher
     * from its untimed wait so a refresh runs at once.
     */
    void taskRefreshCheckBox_actionPerformed(ActionEvent e) {
       	taskRefreshSpinner.setEnabled(taskRefreshCheckBox.isSelected());    	
        if (taskRefreshCheckBox.isSelected()) 
    	   taskListRefresher.notifyThread();
    }

    /**
     * Wakes the refresher so a new interval takes effect at once, which also triggers an immediate
     * refresh if auto refresh is on; with it off, the thread just goes back to waiting.
     */
    void taskRefreshSpinner_stateChanged(ChangeEvent e) {
    	taskListRefresher.notifyThread();
    }
    
    /** Task list refresher */
    class TaskListRefresher implements Runnable, Serializable {
    	/**
    	 * Seconds between refreshes, read again from the spinner on every pass.
    	 */
    	private int sleepTime = 1;
    	private boolean finishjob = false;
    	
    	public void run() {
    		// The inner loop refreshes and then waits sleepTime seconds, or less if notified, for
    		// as long as the checkbox is selected; once it is cleared the outer loop waits with no
    		// timeout until notifyThread. An interrupt ends the thread silently.
    		try {
    			while (!finishjob) {
    				while(taskRefreshCheckBox.isSelected()) {
    					sleepTime = ((Integer)taskRefreshSpinner.getValue()).intValue();
    					// Values below 1 are raised to 1 and written back to the spinner, so 0 or
    					// -3 gives a 1000 ms wait, while a value of 5 gives 5000 ms.
    					if (sleepTime < 1) {
    						sleepTime = 1;
    						taskRefreshSpinner.setValue(new Integer(1));
    					}
    					taskListRefresh_actionPerformed(null);
        		
    					synchronized(this){
    						this.wait(sleepTime * 1000);
    					}
    				}
    				synchronized(this){
    					// The finishjob check skips the untimed wait when stop has already run, so
    					// the outer loop exits instead of blocking.
    					if (!finishjob) this.wait();
    				}
    			}
    		} catch (InterruptedException e){
    		}
    	}
    	
    	/**
    	 * Wakes both the timed and the untimed wait in run; it must hold the same monitor, which
    	 * is this refresher.
    	 */
    	public void notifyThread() {
    		synchronized(this){
    			this.notifyAll();
    		}
    	}
    
    	/**
    	 * Ends the thread only once the checkbox is cleared, since the inner loop does not test
    	 * finishjob; this_windowClosing clears it first.
    	 */
    	public void stop() {
    		finishjob = true;
    		notifyThread();
    	}
    }
}
