/*
 * Remote EJB home whose create() returns a GroupingRemote or throws CreateException.
 */
package com.adventnet.grouping.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface GroupingRemoteHome extends EJBHome
{
	public GroupingRemote create() throws RemoteException, CreateException;
}
