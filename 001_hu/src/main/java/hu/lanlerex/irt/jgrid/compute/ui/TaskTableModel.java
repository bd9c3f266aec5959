/*
 * Presents an array of TaskInformation records as a read-only eight-column table, one row per
 * task, which the admin frame replaces wholesale through setData. Numeric state and execution-type
 * codes are shown as names, reception time as a Date, and the two durations as Long values.
 */
package hu.lanlerex.irt.jgrid.compute.ui;

import java.util.Date;

import javax.swing.table.AbstractTableModel;

import jgrid.comp.compute.TaskInformation;

public class TaskTableModel extends AbstractTableModel {
	/**
	 * Starts as an empty array, so the table shows zero rows before the first refresh.
	 */
	private TaskInformation[] data = new TaskInformation[0];
	
	/**
	 * Replaces the whole array and tells listening tables to read every row and column again.
	 */
	void setData(TaskInformation[] data) {
		this.data = data;
		this.fireTableDataChanged();
	}
	
	/**
	 * Must match the eight columns 0 to 7 handled by getColumnName and getValueAt.
	 */
	public int getColumnCount() {
		return 8;
	}

	public String getColumnName(int columnIndex) {
		switch (columnIndex) {
		case 0: return "Reception time";
		case 1: return "Owner";
		case 2: return "Hostname";
		case 3: return "Task ID";
		case 4: return "Exec. type";
		case 5: return "State";
		case 6: return "Exec. time (ms)";
		case 7: return "CPU time (ns)";
		default:return "";
		}
	}
	
	public int getRowCount() {
		return data.length;
	}

	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return false;
	}
 
	public Object getValueAt(int rowIndex, int columnIndex) {
		switch (columnIndex) {
		// receptionTime is passed straight to the Date constructor, which takes milliseconds since
		// the epoch.
		case 0: return new Date(data[rowIndex].receptionTime);
		case 1: return data[rowIndex].owner;
		case 2: return data[rowIndex].hostname;
		case 3: return data[rowIndex].taskID;
		case 4: return getExecutionType(data[rowIndex].executionType);
		case 5: return getState(data[rowIndex].state);
		case 6: return new Long(data[rowIndex].executionTime);
		case 7: return new Long(data[rowIndex].cpuTime);
		default:return null;
		}
	}
	
	/**
	 * Maps codes 100 to 105 to names; any other code is shown as its number, so 102 gives RUNNING
	 * and 999 gives 999.
	 */
	private String getState(int state) {
		String s_state = null;
		switch (state) {
			case 100:  s_state = "ERROR"; break;				
			case 101:  s_state = "CREATED"; break;
			case 102:  s_state = "RUNNING"; break;
			case 103:  s_state = "STOPPING"; break;
			case 104:  s_state = "STOPPED"; break;
			case 105:  s_state = "SUSPENDED"; break;
			default:   s_state = Integer.toString(state);
		}
		
		return s_state;
	}
	
	/**
	 * Uses the same scheme for execution types 202 to 205; for example 204 gives MPI, and 201
	 * falls through to 201.
	 */
	private String getExecutionType(int execType) {
		String s_executionType = null;
		switch (execType) {
			case 202:  s_executionType = "SYNCHRONOUS"; break;
			case 203:  s_executionType = "ASYNCHRONOUS"; break;
			case 204:  s_executionType = "MPI"; break;
			case 205:  s_executionType = "SPAWN"; break;
			default:   s_executionType = Integer.toString(execType);
		}

		return s_executionType;
	}
}
