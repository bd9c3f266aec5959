package jgrid.core.admin;

import java.rmi.Remote;

import com.sun.jini.admin.DestroyAdmin;

import net.jini.admin.JoinAdmin;

/**
 * The administration every service backend offers remotely: its lookup attributes, groups and
 * locators, and its destruction.
 */
public interface RemoteServiceAdmin extends Remote, JoinAdmin, DestroyAdmin {
}
