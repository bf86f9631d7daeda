/*
 * Declares the remote EJB interface of the grouping service, with group lookup, creation, update
 * and deletion by group name, adding and listing group members, and overriding member info for a
 * row; clients get an instance from GroupingRemoteHome.create().
 */
package com.adventnet.grouping.ejb;

import com.adventnet.cis.service.SegmentationParameters;
import com.adventnet.grouping.GroupingException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/**
 * Every method declares RemoteException, as remote EJB interfaces require, along with
 * GroupingException.
 */
public interface GroupingRemote extends EJBObject
{
	DataObject getGroup(String groupName) throws GroupingException,RemoteException;

	DataObject addGroup(SegmentationParameters segParam, DataObject dataObject) throws GroupingException,RemoteException;

	DataObject updateGroup(DataObject dataObject) throws GroupingException,RemoteException;

	void deleteGroup(String groupName) throws GroupingException,RemoteException;

	Row addMemberToGroup(String groupName,Row clientData) throws GroupingException,RemoteException;

	DataObject getMembers(String groupName) throws GroupingException,RemoteException;

	DataObject getAllGroups(String dominantTable) throws GroupingException,RemoteException;

	DataObject getGroups(Row clientData) throws GroupingException,RemoteException;

	Row overrideMemberInfo(Row clientRow) throws GroupingException,RemoteException;
}
