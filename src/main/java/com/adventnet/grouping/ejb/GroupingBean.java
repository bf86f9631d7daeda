/*
 * Manages named groups of rows of a "dominant" table. A group is stored through
 * ConfigurationRecord and given a member table whose key pairs each dominant primary-key column
 * with a group alias column and a member alias column. addGroup stores the group, fills
 * GroupMetaData with the group's own dominant key values, creates the member table and registers
 * the group's stored template query for select-query notification. The inner GroupingListener
 * receives those notifications and calls addMemberToGroup(name, null), which either resyncs at
 * once through updateMemberGroup (AUTOSYNC) or clears ISSYNC so that the next getMembers call
 * resyncs. Groups whose member table name is "TRANSIENT" get no member table, and their members
 * are read by running the template query directly.
 */
package com.adventnet.grouping.ejb;

import com.adventnet.cis.ejb.ConfigurationRecord;
import com.adventnet.cis.ejb.ConfigurationRecordHome;
import com.adventnet.cis.service.CISException;
import com.adventnet.cis.service.SegmentationParameters;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.ForeignKeyColumnDefinition;
import com.adventnet.db.persistence.metadata.ForeignKeyDefinition;
import com.adventnet.db.persistence.metadata.MetaDataException;
import com.adventnet.db.persistence.metadata.PrimaryKeyDefinition;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.notification.NotificationServiceException;
import com.adventnet.ds.notification.SelectQueryNotification;
import com.adventnet.ds.notification.ViewNotificationInfo;
import com.adventnet.ds.notification.ViewRowAction;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.util.QueryUtil;
import com.adventnet.grouping.GroupingException;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Stateless apart from the ConfigurationRecord reference and the session context: every public
 * operation reads the group definition afresh through getGroup or DataAccess, so two instances see
 * the same stored state.
 */
public class GroupingBean implements SessionBean {

    private String className = GroupingBean.class.getName();
    /**
     * Set by getConfigurationRecord, which the constructor calls, so addGroup can use it without a
     * null check once construction has succeeded.
     */
    private ConfigurationRecord configurationRecord = null;
    private Logger logger = Logger.getLogger(className);

    /**
     * Kept only so the lifecycle callbacks can log it; no operation reads it.
     */
    private SessionContext ctx = null;

    /**
     * The ConfigurationRecord lookup runs here, so a missing JNDI entry or a failed create makes
     * construction fail with GroupingException rather than failing later inside addGroup.
     */
    public GroupingBean() throws GroupingException, RemoteException {
        this.getConfigurationRecord();
    }

    public void ejbCreate () { 
        logger.log(Level.FINEST,"Grouping API Instance created");
    }

    public void ejbRemove () { 
        logger.log(Level.FINEST,"Grouping API Instance removed");
    }

    public void ejbActivate () {
        logger.log(Level.FINEST,"Grouping API instance activated for session context {0}",ctx);
    }

    public void ejbPassivate () {
        logger.log(Level.FINEST,"Grouping API instance passivated for session context {0}",ctx);
    }

    public void setSessionContext (SessionContext ctx) { 
        this.ctx = ctx;
        logger.log(Level.FINEST,"Session Context set as {0}",ctx);
    }

    /**
     * Returns the input unchanged when it has no AaaGroups table, or when populateDataDictionary
     * reports that the metadata already carries values. Otherwise it builds the dominant row and
     * the other attribute rows, stores the whole object, copies the stored dominant key values and
     * types into GroupMetaData, and then creates and registers the member table. The DataObject
     * returned is the one written by DataAccess.update, not the caller's input.
     */
    public DataObject addGroup(SegmentationParameters segParams, DataObject group) throws GroupingException, RemoteException {
        try {
            if (!group.containsTable("AaaGroups")) {
                return group;
            }
            // A true result means the first GroupMetaData row already has a COLUMNVALUE;
            // registration, and the member-table definition for a non-transient group, have then
            // been handled there, and no dominant row is built or stored here.
            boolean isConfigurationRecord = this.populateDataDictionary(segParams, group);
            if (isConfigurationRecord) {
                return group;
            }
            // These three values drive every later step: the member table name picks the transient
            // branch and the table to create, the dominant name picks attribute rows and key
            // columns, and the group name keys the template query and the notification
            // registration.
            String groupMemberTableName = (String) group.getFirstValue("AaaGroups", "GROUPMEMBERTABLENAME");
            String dominantTableName = (String) group.getFirstValue("AaaGroups","DOMINANTTABLENAME");
            String groupName = (String)group.getFirstValue("AaaGroups","GROUPNAME");
            // With no member table name, the table is named after the group, e.g. group "Servers"
            // gives "Servers_M". The name is set on the AaaGroups row before it is stored.
            if (groupMemberTableName == null) {
                groupMemberTableName = groupName+"_M";
                group.set("AaaGroups","GROUPMEMBERTABLENAME",groupMemberTableName);
            }
            // GroupAttributes rows whose TABLENAME matches the dominant table give one column each
            // of a new dominant row; for example, rows (NAME "HOST", VALUE "srv1") and (NAME
            // "PORT", VALUE "80") produce a row with HOST and PORT set.
            Criteria domCri = new Criteria(new Column("GroupAttributes","TABLENAME"),dominantTableName,0);
            Iterator domValues = group.getRows("GroupAttributes",domCri);
            TableDefinition td = MetaDataUtil.getTableDefinitionByName(dominantTableName);
            Row dominantTableRow = new Row(dominantTableName);
            while (domValues.hasNext()) {
                Row attrRow = (Row)domValues.next();
                String columnName = (String)attrRow.get("NAME");
                // The column type comes from the dominant table definition, and String values are
                // converted to it by MetaDataUtil.convert, so "80" for a numeric column is stored
                // as a number; values that are not Strings are set as they are.
                String type = td.getColumnType(columnName);
                Object realValue = attrRow.get("VALUE");
                if (realValue instanceof String) {
                    realValue = MetaDataUtil.convert((String)realValue,type);
                }
                dominantTableRow.set(columnName,realValue);
            }
            // The dominant row must be in the object before addRecord, because the stored copy of
            // it supplies the GroupMetaData values below.
            group.addRow(dominantTableRow);

            // Same column, comparator 1 instead of 0; the table names of the rows this selects are
            // gathered below, and each gets exactly one row.
            Criteria extCri = new Criteria(new Column("GroupAttributes","TABLENAME"),dominantTableName,1);
            Iterator extValues = group.getRows("GroupAttributes",extCri);
            List extListTables = new ArrayList();
            while (extValues.hasNext()) {
                Row attrRow = (Row)extValues.next();
                String tableName = (String)attrRow.get("TABLENAME");
                // Table names are kept once each, so a table named by three attribute rows yields
                // one entry and one row, not three.
                if (extListTables.contains(tableName)) {
                    continue;
                }
                extListTables.add(tableName);
            }
            for (int i = 0; i < extListTables.size(); i++) {
                String tableName = (String)extListTables.get(i);
                // All attribute rows of this one table are read again with the equality criteria,
                // and together they fill a single row for it.
                Criteria cri = new Criteria(new Column("GroupAttributes","TABLENAME"),tableName,0);
                Iterator iter = group.getRows("GroupAttributes",cri);
                Row extRow = new Row(tableName);
                while (iter.hasNext()) {
                    Row iterRow = (Row)iter.next();
                    String value = (String)iterRow.get("VALUE");
                    // A VALUE containing "$" refers to a dominant-row column: "$Server.NAME$"
                    // resolves through getToken to "NAME", so the column receives
                    // dominantTableRow.get("NAME"), which lets these rows repeat the dominant
                    // row's values.
                    if (this.hasToken(value)) {
                        extRow.set((String)iterRow.get("NAME"),dominantTableRow.get(this.getToken(value)));
                        continue;
                    } 
                    // Plain values are copied without the type conversion that dominant-row values
                    // receive.
                    extRow.set((String)iterRow.get("NAME"),iterRow.get("VALUE"));
                }
                group.addRow(extRow);
            }
            // Non-transient groups start with ISSYNC false, so the first getMembers call runs
            // updateMemberGroup before reading the member table.
            if (!"TRANSIENT".equals(groupMemberTableName)) {
                Row groupRow = group.getFirstRow("AaaGroups");
                Row isGroupSync = new Row("IsGroupSync");
                isGroupSync.set("GROUPID",groupRow.get("GROUPID"));
                isGroupSync.set("ISSYNC",new Boolean(false));
                group.addRow(isGroupSync);
            }

            // Later steps read from addedDO, the object that addRecord returns, rather than from
            // group, so GroupMetaData is filled from the dominant row as it was stored.
            DataObject addedDO = this.configurationRecord.addRecord(segParams, group);
            TableDefinition dominantTableDef = MetaDataUtil.getTableDefinitionByName(dominantTableName);

            Row dominantRow = addedDO.getFirstRow((String)group.getFirstValue("AaaGroups","DOMINANTTABLENAME"));
            Iterator groupMetaIter = addedDO.getRows("GroupMetaData");
            // Each GroupMetaData row names one dominant column; it now receives that column's
            // stored value and declared data type. COLUMNVALUE is the group's key value used in
            // member rows and deletes, and COLUMNTYPE lets deleteGroup rebuild a BOOLEAN value.
            while (groupMetaIter.hasNext()) {
                Row groupMetaRow = (Row)groupMetaIter.next();
                String colName = (String)groupMetaRow.get("COLUMNNAME");
                Object colValue = dominantRow.get(colName);
                groupMetaRow.set("COLUMNVALUE",colValue);
                String colType = dominantTableDef.getColumnDefinitionByName(colName).getDataType();
                groupMetaRow.set("COLUMNTYPE",colType);
                addedDO.updateRow(groupMetaRow);
            }

            // Persists the filled-in metadata; the result is both what the rest of this method
            // reads and what the caller gets back.
            DataObject groupMemberMetaData = DataAccess.update(addedDO);

            // Handling Dynamic Groups
            if ("TRANSIENT".equals(groupMemberTableName)) {
                return groupMemberMetaData;
            }

            // An existing definition with this name is reused as is; the stored group is registered
            // for notification as populateDataDictionary does.
            if (MetaDataUtil.getTableDefinitionByName(groupMemberTableName) != null) {
                this.populateDataDictionary(segParams, groupMemberMetaData);
                return groupMemberMetaData;
            }
            // The member table's primary key is every GROUPALIAS followed by every MEMBERALIAS;
            // for a dominant key ID with aliases G_ID and M_ID it is (G_ID, M_ID), so a member
            // appears at most once per group.
            TableDefinition groupMemberTableDef = new TableDefinition();
            groupMemberTableDef.setTableName(groupMemberTableName);
            PrimaryKeyDefinition pkDef = new PrimaryKeyDefinition();
            pkDef.setName(groupMemberTableName+"_PK");
            Iterator gPkColumns = groupMemberMetaData.get("GroupMetaData","GROUPALIAS");
            while(gPkColumns.hasNext()) {
                pkDef.addColumnName((String) gPkColumns.next());
            }
            Iterator mPkColumns = groupMemberMetaData.get("GroupMetaData","MEMBERALIAS");
            while(mPkColumns.hasNext()) {
                pkDef.addColumnName((String) mPkColumns.next());
            }
            pkDef.setTableName(groupMemberTableName);
            groupMemberTableDef.setPrimaryKey(pkDef);
            List pkList = dominantTableDef.getPrimaryKey().getColumnList();
            String fkName = groupMemberTableName+"_FK";
            // For each dominant primary-key column, two local columns with its data type are made,
            // the group alias and the member alias, and each gets its own foreign key to the same
            // dominant column.
            for (int i = 0; i < pkList.size(); i++) {
                String pkColumnName = (String)pkList.get(i);
                // Set Foreign Key Definitions in Group Table for the Master Table
                Row rowCond = new Row("GroupMetaData");
                rowCond.set("GROUPID",groupMemberMetaData.getFirstValue("AaaGroups","GROUPID"));
                rowCond.set("COLUMNNAME",pkColumnName);
                // Picks the GroupMetaData row for this group and this key column; the two alias
                // names come from it, so every dominant key column needs a matching metadata row.
                Row metaDataRow = groupMemberMetaData.getFirstRow("GroupMetaData",rowCond);
                ColumnDefinition refColDef = dominantTableDef.getColumnDefinitionByName(pkColumnName);
                ColumnDefinition locGrColDef = new ColumnDefinition();
                locGrColDef.setColumnName((String)metaDataRow.get("GROUPALIAS"));
                locGrColDef.setDataType(refColDef.getDataType());
                ForeignKeyDefinition fkGDef = new ForeignKeyDefinition();
                ForeignKeyColumnDefinition gFkGColDef = new ForeignKeyColumnDefinition();
                gFkGColDef.setLocalColumnDefinition(locGrColDef);
                gFkGColDef.setReferencedColumnDefinition(refColDef);
                fkGDef.addForeignKeyColumns(gFkGColDef);
                fkGDef.setBidirectional(false);
                fkGDef.setConstraints(1);
                fkGDef.setMasterTableName(dominantTableName);
                fkGDef.setSlaveTableName(groupMemberTableName);
                // Names are numbered per key column: for table "Servers_M" and i = 0 they are
                // "Servers_M_FK_G0" and "Servers_M_FK_M0", which keeps them distinct across
                // columns.
                fkGDef.setName(fkName+"_G"+i);
                // Add to Group Member Table 
                groupMemberTableDef.addForeignKey(fkGDef);
                groupMemberTableDef.addColumnDefinition(locGrColDef);
                ColumnDefinition locMrColDef = new ColumnDefinition();
                locMrColDef.setColumnName((String)metaDataRow.get("MEMBERALIAS"));
                locMrColDef.setDataType(refColDef.getDataType());
                ForeignKeyDefinition fkMDef = new ForeignKeyDefinition();
                ForeignKeyColumnDefinition gFkMColDef = new ForeignKeyColumnDefinition();
                gFkMColDef.setLocalColumnDefinition(locMrColDef);
                gFkMColDef.setReferencedColumnDefinition(refColDef);
                fkMDef.addForeignKeyColumns(gFkMColDef);
                fkMDef.setBidirectional(false);
                fkMDef.setConstraints(1);
                fkMDef.setMasterTableName(dominantTableName);
                fkMDef.setSlaveTableName(groupMemberTableName);
                fkMDef.setName(fkName+"_M"+i);
                groupMemberTableDef.addForeignKey(fkMDef);
                groupMemberTableDef.addColumnDefinition(locMrColDef);
            }
            // Each relationship attribute becomes an extra member column named by
            // RELATIONSHIPNAME, with every property copied from
            // GroupMemberAttributes.RELATIONSHIPVALUE, so the RELATIONSHIPVALUE that
            // addMemberToGroup and updateMemberGroup write into it has a matching type and length.
            if (groupMemberMetaData.containsTable("GroupMemberAttributes")) {
                Iterator relIter = groupMemberMetaData.getRows("GroupMemberAttributes");
                while (relIter.hasNext()) {
                    Row relRow = (Row)relIter.next();
                    String relName = (String)relRow.get("RELATIONSHIPNAME");
                    ColumnDefinition domColDef = MetaDataUtil.getTableDefinitionByName("GroupMemberAttributes").getColumnDefinitionByName("RELATIONSHIPVALUE");
                    ColumnDefinition colDef = new ColumnDefinition();
                    colDef.setColumnName(relName);
                    colDef.setAllowedValues(domColDef.getAllowedValues());
                    colDef.setConstraints(domColDef.getConstraints());
                    colDef.setDataType(domColDef.getDataType());
                    colDef.setDefaultValue(domColDef.getDefaultValue());
                    colDef.setMaxLength(domColDef.getMaxLength());
                    colDef.setTableName(groupMemberTableName);
                    colDef.setUniqueValueGeneration(domColDef.getUniqueValueGeneration());
                    colDef.setKey(domColDef.isKey());
                    colDef.setNullable(domColDef.isNullable());
                    colDef.setUnique( domColDef.isUnique());
                    groupMemberTableDef.addColumnDefinition(colDef);
                }
            }

            // ADHOC tells members added one at a time by addMemberToGroup (which sets it true)
            // from rows written by updateMemberGroup, which leave it at this default of false.
            ColumnDefinition adHocColDef = new ColumnDefinition();
            adHocColDef.setColumnName("ADHOC");
            adHocColDef.setDataType("BOOLEAN");
            adHocColDef.setDefaultValue("false");
            groupMemberTableDef.addColumnDefinition(adHocColDef);

            String moduleName = segParams.getOwnerModuleName();
            // The definition is registered under the owner module before the physical table is
            // created; createTable is given the dominant table as the related table that the
            // foreign keys point to.
            MetaDataUtil.addTableDefinition(moduleName,groupMemberTableDef);
            List relatedTables = new ArrayList();
            relatedTables.add(dominantTableName);
            RelationalAPI relApi = RelationalAPI.getInstance();
            relApi.createTable(groupMemberTableDef,relatedTables);
            
            // Loads the group's stored template query; only the first query found is used, and its
            // criteria are replaced by the CRITERIA string kept in GroupTemplate.
            DataObject queryDO = DataAccess.get(this.getSelectQuery(groupName));
            SelectQuery[] queryArr = QueryUtil.getSelectQueryFromDO(queryDO);
            if (queryArr.length == 0) {
                logger.log(Level.INFO,"No SelectQuery was found in {0} group. Not registering for Select Query Notification.",groupName);
            } else {
                SelectQuery selectQuery = queryArr[0];
                selectQuery.setCriteria(new Criteria((String)groupMemberMetaData.getFirstValue("GroupTemplate","CRITERIA")));
                try {
                    InitialContext jndi = new InitialContext();
                    SelectQueryNotification selectQueryNotification = (SelectQueryNotification) jndi.lookup("syncselectquerynotification");
                    // The registration is keyed by group name, and the same name is passed as the
                    // listener id, which GroupingListener puts in its message selector so that it
                    // gets only this group's notifications.
                    String selectQueryID = selectQueryNotification.registerForNotification(selectQuery,groupName);
                    logger.log(Level.FINEST,"Registered for notification {0}",selectQueryID);
                    // The listener is not kept in a field; its constructor attaches it to its own
                    // subscriber and starts the connection.
                    new GroupingListener(groupName,groupName);
                } catch(NamingException ne) {
                    throw new GroupingException(ne.getMessage(),ne);
                } catch(NotificationServiceException nse) {
                    throw new GroupingException(nse.getMessage(),nse);
                }
            }
            return groupMemberMetaData;
        } catch (SQLException sqe) {
            throw new GroupingException(sqe.getMessage(),sqe);
        } catch (MetaDataException me) {
            throw new GroupingException(me.getMessage(),me);
        } catch (DataAccessException dae) {
            throw new GroupingException(dae.getMessage(),dae);
        } catch (CISException cise) {
            throw new GroupingException(cise.getMessage(),cise);
        }
    }


    /**
     * Reads the complete definition of one group in a single query: AaaGroups joined on GROUPID to
     * GroupTemplate, GroupMemberAttributes, GroupMetaData, GroupAttributes and IsGroupSync, and
     * GroupTemplate joined on TEMPLATEID to Template. Every other method takes the member table
     * name, CRITERIA, metadata and sync flag from this result.
     */
    public DataObject getGroup(String groupName) throws GroupingException {
        try {
            SelectQuery query = new SelectQueryImpl(new Table("AaaGroups")); 
            query.addSelectColumn(new Column("AaaGroups","*"));
            query.addSelectColumn(new Column("Template","*"));
            query.addSelectColumn(new Column("GroupTemplate","*"));
            query.addSelectColumn(new Column("GroupMemberAttributes","*"));
            query.addSelectColumn(new Column("GroupMetaData","*"));
            query.addSelectColumn(new Column("GroupAttributes","*"));
            query.addSelectColumn(new Column("IsGroupSync","*"));
            Join jgt = new Join("AaaGroups","GroupTemplate",new String[]{"GROUPID"},new String[]{"GROUPID"},1);
            query.addJoin(jgt);
            Join jt = new Join("GroupTemplate","Template",new String[]{"TEMPLATEID"},new String[]{"TEMPLATEID"},1);
            query.addJoin(jt);
            Join jgma = new Join("AaaGroups","GroupMemberAttributes",new String[]{"GROUPID"},new String[]{"GROUPID"},1);
            query.addJoin(jgma);
            Join jgmd = new Join("AaaGroups","GroupMetaData",new String[]{"GROUPID"},new String[]{"GROUPID"},1);
            query.addJoin(jgmd);
            Join jga = new Join("AaaGroups","GroupAttributes",new String[]{"GROUPID"},new String[]{"GROUPID"},1);
            query.addJoin(jga);
            Join jigs = new Join("AaaGroups","IsGroupSync",new String[]{"GROUPID"},new String[]{"GROUPID"},1);
            query.addJoin(jigs);
            // The name is the only filter, so the result holds the rows of every joined table that
            // belong to this group.
            Criteria cri = new Criteria(new Column("AaaGroups","GROUPNAME"),groupName,0);
            query.setCriteria(cri);
            return DataAccess.get(query);
        } catch (DataAccessException e) {
            throw new GroupingException(e.getMessage(),e);
        }
    }

    /**
     * Writes the given object back as it is; the member table, the table definition and the
     * notification registration are left untouched.
     */
    public DataObject updateGroup(DataObject group) throws GroupingException {
        try {
            return DataAccess.update(group);
        } catch (DataAccessException e) {
            throw new GroupingException(e.getMessage(),e);
        }
    }

    /**
     * Removes the group's dominant row and its AaaGroups rows, unregisters its notification, and
     * then either drops the member table or deletes this group's rows from it. Which of the last
     * two happens depends on how many groups share the dominant table, counted before anything is
     * deleted.
     */
    public void deleteGroup(String groupName) throws GroupingException {
        try {
            DataObject dao = this.getGroup(groupName);
            String dominantTableName = (String)dao.getFirstValue("AaaGroups","DOMINANTTABLENAME");
            // Every group on the same dominant table, read now so that the count further down
            // still includes this group.
            DataObject groupsDO = DataAccess.get("AaaGroups",new Criteria(new Column("AaaGroups","DOMINANTTABLENAME"),dominantTableName,0));
            Iterator groupNameIter = groupsDO.getRows("AaaGroups");
            String gMTableName = (String)dao.getFirstValue("AaaGroups","GROUPMEMBERTABLENAME");
            if (gMTableName == null) {
                gMTableName = groupName+"_M";
            }
            // Of this lookup only the length of queryArr is used later, to decide whether the
            // group has a registration to remove.
            DataObject queryDO = DataAccess.get(this.getSelectQuery(groupName));
            SelectQuery[] queryArr = QueryUtil.getSelectQueryFromDO(queryDO);
            if (queryArr.length != 0) {
                SelectQuery selectQuery = queryArr[0];
                selectQuery.setCriteria(new Criteria((String)dao.getFirstValue("GroupTemplate","CRITERIA")));
            }
            // The dominant row to delete is rebuilt from COLUMNNAME and COLUMNVALUE of each
            // metadata row. BOOLEAN values are parsed from their text, so "true" becomes
            // Boolean.TRUE and any other text becomes false.
            Row dominantRow = new Row(dominantTableName);
            Iterator iter = dao.getRows("GroupMetaData");
            while (iter.hasNext()) {
                Row groupMetaRow = (Row)iter.next();
                String type = (String)groupMetaRow.get("COLUMNTYPE");
                if ("BOOLEAN".equals(type)) {
                    dominantRow.set((String)groupMetaRow.get("COLUMNNAME"),new Boolean(groupMetaRow.get("COLUMNVALUE").toString()));
                } else {
                    dominantRow.set((String)groupMetaRow.get("COLUMNNAME"),groupMetaRow.get("COLUMNVALUE"));
                }
            }
            // The dominant row goes first and the AaaGroups rows second; the metadata has already
            // been read into dao, so the later steps still have the values they need.
            DataAccess.delete(dominantRow);
            DataAccess.delete(new Criteria(new Column("AaaGroups","GROUPNAME"),groupName,0));
            // Handling Dynamic Group
            if ("TRANSIENT".equals(gMTableName)) {
                return;
            } 
            if (queryArr.length != 0) {
                try {
                    InitialContext jndi = new InitialContext();
                    SelectQueryNotification selectQueryNotification = (SelectQueryNotification) jndi.lookup("selectquerynotification");
                    selectQueryNotification.unRegister(groupName);
                } catch(NamingException ne) {
                    throw new GroupingException(ne.getMessage(),ne);
                }
            }
            // groupsDO was read before the AaaGroups rows were deleted, so it still counts this
            // group. The member-table definition and the table are dropped only when this group
            // was the sole group on the dominant table; otherwise only its rows are deleted.
            if (groupNameIter.hasNext()) {
                groupNameIter.next();
            }
            if (!groupNameIter.hasNext()) {
                MetaDataUtil.removeTableDefinition(gMTableName);
                RelationalAPI relApi = RelationalAPI.getInstance();
                relApi.dropTable(gMTableName,true,null);
            } else {
                // When other groups share the dominant table, only rows whose first GROUPALIAS
                // column equals this group's stored COLUMNVALUE are deleted, which for a
                // single-column key is every member row of this group.
                Row groupMData = dao.getFirstRow("GroupMetaData");
                Criteria delCri = new Criteria(new Column(gMTableName,(String)groupMData.get("GROUPALIAS")),groupMData.get("COLUMNVALUE"),0);
                DataAccess.delete(delCri);
            }
        } catch (MetaDataException mde) {
            throw new GroupingException(mde.getMessage(),mde);
        } catch (SQLException sqe) {
            throw new GroupingException(sqe.getMessage(),sqe);
        } catch (DataAccessException e) {
            throw new GroupingException(e.getMessage(),e);
        }
    }

    /**
     * A null memberRow is the resync signal sent by the listener; a non-null memberRow adds one
     * member by hand. Transient groups reject both, because they have no member table.
     */
    public Row addMemberToGroup(String groupName, Row memberRow) throws GroupingException {
        try {
            DataObject groupDO = this.getGroup(groupName);
            Object groupID = groupDO.getFirstValue("AaaGroups","GROUPID");
            String groupMemberTableName = (String)groupDO.getFirstValue("AaaGroups","GROUPMEMBERTABLENAME");
            if (groupMemberTableName == null) {
                groupMemberTableName = groupName+"_M";
            }
            // Handling for Dynamic Group
            if ("TRANSIENT".equals(groupMemberTableName)) {
                throw new GroupingException("Group is TRANSIENT, cannot add adhoc members to "+groupName);
            } 
            if (memberRow == null) {
                // With AUTOSYNC true the member table is rebuilt now and null comes back.
                // Otherwise ISSYNC is set false when it is true, so the next getMembers rebuilds,
                // and null is returned.
                boolean isAuto = ((Boolean)groupDO.getFirstValue("AaaGroups","AUTOSYNC")).booleanValue();
                if (isAuto) {
                    return this.updateMemberGroup(groupMemberTableName,groupName,groupDO,null);
                }
                boolean isGroupSync = ((Boolean)groupDO.getFirstValue("IsGroupSync","ISSYNC")).booleanValue();
                if (isGroupSync) {
                    groupDO.set("IsGroupSync","ISSYNC",new Boolean(false));
                    DataAccess.update(groupDO);
                }
                return memberRow;
            }
            // One member row is filled from all metadata rows: for metadata (COLUMNNAME ID,
            // GROUPALIAS G_ID, MEMBERALIAS M_ID, COLUMNVALUE 7) and a member with ID 42, the row
            // gets G_ID 7 and M_ID 42.
            Iterator groupMetaRows = groupDO.getRows("GroupMetaData");
            Row groupMRow = new Row(groupMemberTableName);
            while (groupMetaRows.hasNext()) {
                Row groupMetaRow = (Row)groupMetaRows.next();
                groupMRow.set((String)groupMetaRow.get("GROUPALIAS"),groupMetaRow.get("COLUMNVALUE"));
                groupMRow.set((String)groupMetaRow.get("MEMBERALIAS"),memberRow.get((String)groupMetaRow.get("COLUMNNAME")));
                // Marks the row as added by hand; the relationship columns below are set again for
                // every metadata row, always to the same RELATIONSHIPVALUE.
                groupMRow.set("ADHOC",new Boolean(true));
                Iterator relationshipAttr = groupDO.getRows("GroupMemberAttributes");
                while (relationshipAttr.hasNext()) {
                    Row relRow = (Row)relationshipAttr.next();
                    groupMRow.set((String)relRow.get("RELATIONSHIPNAME"),relRow.get("RELATIONSHIPVALUE"));
                }
            }
            DataObject dao = DataAccess.constructDataObject();
            dao.addRow(groupMRow);
            // The row is inserted with add, and the same Row object that was built is returned to
            // the caller.
            DataAccess.add(dao);
            return groupMRow;
        } catch (DataAccessException e) {
            throw new GroupingException(e.getMessage(),e);
        }
    }

    /**
     * Replaces a member row by deleting the given row and adding it back, so changed relationship
     * values are written under the same key; the delete runs first so that the add does not find a
     * row with that key already there.
     */
    public Row overrideMemberInfo(Row relationshipRow) throws GroupingException {
        try {
            DataAccess.delete(relationshipRow);
            DataObject dao = DataAccess.constructDataObject();
            dao.addRow(relationshipRow);
            DataAccess.add(dao);
            return relationshipRow;
        } catch (DataAccessException e) {
            throw new GroupingException(e.getMessage(),e);
        }
    }

    /**
     * Transient groups return the result of running the template query, that is rows of the
     * queried tables, and throw when no template query is stored. Other groups are first resynced
     * when ISSYNC is false and then return rows of the member table.
     */
    public DataObject getMembers(String groupName) throws GroupingException {
        try {
            DataObject groupDO = this.getGroup(groupName);
            String groupMemberTableName = (String)groupDO.getFirstValue("AaaGroups","GROUPMEMBERTABLENAME");
            if ("TRANSIENT".equals(groupMemberTableName)) {
                DataObject queryDO = DataAccess.get(this.getSelectQuery(groupName));
                SelectQuery[] queryArr = QueryUtil.getSelectQueryFromDO(queryDO);
                if (queryArr.length == 0) {
                    throw new GroupingException("No Members were found in "+groupName+" group.");
                }
                SelectQuery selectQuery = queryArr[0];
                selectQuery.setCriteria(new Criteria((String)groupDO.getFirstValue("GroupTemplate","CRITERIA")));
                return DataAccess.get(selectQuery);
            } 
            if (groupMemberTableName == null) {
                groupMemberTableName = groupName+"_M";
            }
            // The ISSYNC value read here was loaded before the resync, and the rows returned below
            // are read after it, so one call both rebuilds and reads the table.
            boolean isSync = ((Boolean)groupDO.getFirstValue("IsGroupSync","ISSYNC")).booleanValue();
            if (!isSync) {
                this.updateMemberGroup(groupMemberTableName,groupName,groupDO,null);
            }
            return this.getGroupMembers(groupDO,groupMemberTableName);
        } catch (DataAccessException e) {
            throw new GroupingException(e.getMessage(),e);
        }
    }

    /**
     * Runs getGroup once for each group on the given dominant table and merges the results, so the
     * object holds the full definitions of all of them; with no such groups it is empty.
     */
    public DataObject getAllGroups(String dominantTable) throws GroupingException {
        try {
            DataObject groupsDO = DataAccess.get("AaaGroups",new Criteria(new Column("AaaGroups","DOMINANTTABLENAME"),dominantTable,0));
            Iterator groupNameIter = groupsDO.getRows("AaaGroups");
            DataObject allGroupsDO = DataAccess.constructDataObject();
            while (groupNameIter.hasNext()) {
                Row groupRow = (Row)groupNameIter.next();
                DataObject groupDO = this.getGroup((String)groupRow.get("GROUPNAME"));
                allGroupsDO.merge(groupDO);
            }
            return allGroupsDO;
        } catch (DataAccessException e) {
            throw new GroupingException(e.getMessage(),e);
        }
    }

    /**
     * Returns the full definitions of the non-transient groups whose member table has a row for
     * memberRow, matching each MEMBERALIAS column to memberRow's value of the corresponding
     * COLUMNNAME. When no group matches, the result is null rather than an empty DataObject.
     */
    public DataObject getGroups(Row memberRow) throws GroupingException {
        try {
            // The dominant table is taken from memberRow's own table name, so memberRow has to be
            // a row of the dominant table for any group to be found.
            String dominantTableName = memberRow.getTableName();
            DataObject dao = this.getAllGroups(dominantTableName);
            DataObject result = null;
            Iterator it = dao.getRows("AaaGroups");
            while (it.hasNext()) {
                Row groupRow = (Row)it.next();
                String gmTableName = (String)groupRow.get("GROUPMEMBERTABLENAME");
                if ("TRANSIENT".equals(gmTableName)) {
                    continue;
                }
                if (gmTableName == null) {
                    gmTableName = (String)groupRow.get("GROUPNAME")+"_M";
                }
		// The merged object holds metadata for every group on the table, so the rows are narrowed
		// to this group's GROUPID.
		Iterator gmIt = dao.getRows("GroupMetaData",new Criteria(new Column("GroupMetaData","GROUPID"),groupRow.get("GROUPID"),0));
                SelectQuery query = new SelectQueryImpl(new Table(gmTableName));
                query.addSelectColumn(new Column(gmTableName,"*"));
                Criteria criteria = null;
                while (gmIt.hasNext()) {
                    Row gmData = (Row)gmIt.next();
                    String columnName = (String)gmData.get("COLUMNNAME");
                    Object value = memberRow.get(columnName);
                    Criteria cri = new Criteria(new Column(gmTableName,(String)gmData.get("MEMBERALIAS")),value,0); 
		    // The first condition starts the criteria and each later one is joined with and, whose
		    // result is assigned back; for a two-column key the query asks for both member alias
		    // columns to match.
		    if (criteria == null) {
                        criteria = cri;
                        continue;
                    }
                    criteria = criteria.and(cri);
                }
                query.setCriteria(criteria);
                DataObject resultDO = DataAccess.get(query);      
                Iterator rIt = resultDO.getRows(gmTableName);
                // A single matching row is enough; the group's full definition is then fetched and
                // merged into the result.
                if (rIt.hasNext()) {
                    DataObject temp = this.getGroup((String)groupRow.get("GROUPNAME"));
                    if (result == null) {
                        result = temp;
                        continue;
                    }
                    result.merge(temp);
                }
            }
            return result;
        } catch (DataAccessException dae) {
            throw new GroupingException(dae.getMessage(),dae);
        }
    }

    /**
     * Selects the rows of the member table that belong to this group, starting the criteria with
     * the first metadata row's GROUPALIAS column equal to its stored COLUMNVALUE.
     */
    private DataObject getGroupMembers(DataObject groupDO, String groupMemberTableName) throws DataAccessException {
        SelectQuery query = new SelectQueryImpl(new Table(groupMemberTableName));
        query.addSelectColumn(new Column(groupMemberTableName,"*"));
        Iterator groupMDataRows = groupDO.getRows("GroupMetaData");
        Criteria gMCri = null;
        while (groupMDataRows.hasNext()) {
            Row groupMDataRow = (Row)groupMDataRows.next();
            String colName = (String)groupMDataRow.get("GROUPALIAS");
            Object colValue = groupMDataRow.get("COLUMNVALUE");
            if (gMCri == null) {
                gMCri = new Criteria(new Column(groupMemberTableName,colName),colValue,0);
                continue;
            }
            gMCri.and(new Criteria(new Column(groupMemberTableName,colName),colValue,0));
        }
        query.setCriteria(gMCri);
        return DataAccess.get(query);
    }

    /**
     * Builds the query that loads a group's stored template query: AaaGroups to GroupTemplate to
     * Template, then Template.SELECTQUERYID to SelectQuery.QUERYID, and from there its tables,
     * columns, joins, criteria and sort columns. Callers turn the result into SelectQuery objects
     * with QueryUtil.getSelectQueryFromDO and use the first one.
     */
    private SelectQuery getSelectQuery(String groupName) {
        SelectQuery sqForConfiguration = new SelectQueryImpl(new Table("AaaGroups"));
        sqForConfiguration.addSelectColumn(new Column("SelectQuery","*"));
        sqForConfiguration.addSelectColumn(new Column("SelectTable","*"));
        sqForConfiguration.addSelectColumn(new Column("SelectColumn","*"));
        sqForConfiguration.addSelectColumn(new Column("JoinTable","*"));
        sqForConfiguration.addSelectColumn(new Column("JoinColumns","*"));
        sqForConfiguration.addSelectColumn(new Column("Criteria","*"));
        sqForConfiguration.addSelectColumn(new Column("RelationalCriteria","*"));
        sqForConfiguration.addSelectColumn(new Column("SortColumn","*"));
        sqForConfiguration.addJoin(new Join("AaaGroups","GroupTemplate",new String[]{"GROUPID"},new String[]{"GROUPID"},2));
        sqForConfiguration.addJoin(new Join("GroupTemplate","Template",new String[]{"TEMPLATEID"},new String[]{"TEMPLATEID"},2));
        sqForConfiguration.addJoin(new Join("Template","SelectQuery",new String[]{"SELECTQUERYID"},new String[]{"QUERYID"},2));
        sqForConfiguration.addJoin(new Join("SelectQuery","SelectTable",new String[]{"QUERYID"},new String[]{"QUERYID"},2));
        sqForConfiguration.addJoin(new Join("SelectTable","SelectColumn",new String[]{"QUERYID","TABLEALIAS"},new String[]{"QUERYID","TABLEALIAS"},1));
        sqForConfiguration.addJoin(new Join("SelectTable","JoinTable",new String[]{"QUERYID","TABLEALIAS"},new String[]{"QUERYID","TABLEALIAS"},1));
        sqForConfiguration.addJoin(new Join("JoinTable","JoinColumns",new String[]{"QUERYID","TABLEALIAS"},new String[]{"QUERYID","TABLEALIAS"},1));
        sqForConfiguration.addJoin(new Join("SelectQuery","Criteria",new String[]{"QUERYID"},new String[]{"QUERYID"},1));
        sqForConfiguration.addJoin(new Join("Criteria","RelationalCriteria",new String[]{"QUERYID","CRITERIAID"},new String[]{"QUERYID","CRITERIAID"},1));
        sqForConfiguration.addJoin(new Join("SelectTable","SortColumn",new String[]{"QUERYID","TABLEALIAS"},new String[]{"QUERYID","TABLEALIAS"},1));
        // Filtering on GROUPNAME ties the loaded query to one group.
        Criteria templateCri = new Criteria(new Column("AaaGroups","GROUPNAME"),groupName,0);
        sqForConfiguration.setCriteria(templateCri);
        return sqForConfiguration;
    }

    /**
     * Does work only when memberRow is null, and returns memberRow unchanged. It builds one member
     * row per dominant row in the template query's result. It deletes the group's previous
     * synchronised rows, writes the new ones, then sets ISSYNC true. Without a template query
     * nothing changes and ISSYNC keeps its value.
     */
    private Row updateMemberGroup(String groupMemberTableName, String groupName, DataObject groupDO, Row memberRow) throws DataAccessException {
        if (memberRow == null) {
            DataObject queryDO = DataAccess.get(this.getSelectQuery(groupName));
            SelectQuery[] queryArr = QueryUtil.getSelectQueryFromDO(queryDO);
            if (queryArr.length == 0) {
                return memberRow;
            }
            // The stored query is run with the group's CRITERIA string in place of whatever
            // criteria it was stored with.
            SelectQuery selectQuery = queryArr[0];
            String dominantTableName = (String)groupDO.getFirstValue("AaaGroups","DOMINANTTABLENAME");
            Criteria cri = new Criteria((String)groupDO.getFirstValue("GroupTemplate","CRITERIA"));
            selectQuery.setCriteria(cri);
            DataObject groupMembers = DataAccess.get(selectQuery);
            DataObject groupMemberAddDO = DataAccess.constructDataObject();
            // Only rows of the dominant table in the query result become members; three dominant
            // rows give three member rows.
            Iterator ir = groupMembers.getRows(dominantTableName);
            while (ir.hasNext()) {
                Row groupMemberRow = new Row(groupMemberTableName);
                Row grM = (Row)ir.next();
                Iterator columns = groupDO.getRows("GroupMetaData");
                while (columns.hasNext()) {
                    Row groupMetaRow = (Row)columns.next();
                    // Each pair of columns is filled as in addMemberToGroup, but ADHOC is left
                    // unset, so these rows take the column's default of false.
                    groupMemberRow.set((String)groupMetaRow.get("GROUPALIAS"),groupMetaRow.get("COLUMNVALUE"));
                    groupMemberRow.set((String)groupMetaRow.get("MEMBERALIAS"),grM.get((String)groupMetaRow.get("COLUMNNAME")));
                    Iterator relationshipAttr = groupDO.getRows("GroupMemberAttributes");
                    while (relationshipAttr.hasNext()) {
                        Row relRow = (Row)relationshipAttr.next();
                        groupMemberRow.set((String)relRow.get("RELATIONSHIPNAME"),relRow.get("RELATIONSHIPVALUE"));
                    }
                }
                groupMemberAddDO.addRow(groupMemberRow);
            }
            // Deletion runs before the write so the rebuilt rows do not collide with the earlier
            // ones; an ad-hoc row that the query also returns is kept and updated. The delete is
            // keyed on the first GroupMetaData row's group alias and stored value.
            Row groupMData = groupDO.getFirstRow("GroupMetaData");
            Criteria delCri = new Criteria(new Column(groupMemberTableName,(String)groupMData.get("GROUPALIAS")),groupMData.get("COLUMNVALUE"),0);
            delCri.and(new Criteria(new Column(groupMemberTableName,"ADHOC"),new Boolean(false),0));
            DataAccess.delete(delCri);
            // The rebuilt rows are written with update, whereas addMemberToGroup inserts its
            // single row with add.
            DataAccess.update(groupMemberAddDO);
            // ISSYNC is written last, so an exception at any earlier step leaves it false and the
            // next getMembers tries again.
            Row groupSync = groupDO.getFirstRow("IsGroupSync");
            groupSync.set("ISSYNC",new Boolean(true));
            groupDO.updateRow(groupSync);
            DataAccess.update(groupDO);
        }
        return memberRow;
    }

    /**
     * True when the value contains "$" anywhere; false for a null value.
     */
    private boolean hasToken(String value) {
        if (value != null && value.indexOf("$") != -1) {
            return true;
        }
        return false;
    }

    /**
     * Returns the text between the first pair of "$" markers, and after a "." only the second
     * part: "$Server.NAME$" gives "NAME", "$NAME$" gives "NAME", "$a.b.c$" gives "b". A value made
     * only of "$" signs has no tokens and comes back unchanged.
     */
    private String getToken(String value) {
        StringTokenizer tokens = new StringTokenizer(value,"$");
        if (tokens.hasMoreTokens()) {
            value = tokens.nextToken();
            StringTokenizer token = new StringTokenizer(value,".");
            if (token.hasMoreTokens()) {
                token.nextToken();
                if (token.hasMoreTokens()) {
                    value = token.nextToken();
                }
            }
            return value;
        } else {
            return value;
        }
    }

    /**
     * Looks up the home under "ConfigurationRecord" and creates the bean once per instance; later
     * calls return the cached reference.
     */
    private ConfigurationRecord getConfigurationRecord() throws GroupingException,RemoteException {
        try {
            if (this.configurationRecord == null) {
                InitialContext jndiContext = new InitialContext();
                ConfigurationRecordHome home = (ConfigurationRecordHome) jndiContext.lookup("ConfigurationRecord");
                this.configurationRecord = home.create();   
            } 
            return this.configurationRecord;
        } catch (NamingException ne) {
            throw new GroupingException(ne.getMessage(),ne);
        } catch (CreateException ce) {
            throw new GroupingException(ce.getMessage(),ce);
        }
    }

    /**
     * Returns false when the first GroupMetaData row has no COLUMNVALUE, which sends addGroup down
     * its full path. Otherwise it returns true: at once for "TRANSIENT", and for other groups
     * after adding the member-table definition if it is missing and registering the template
     * query. Only the table definition is added here; no physical table is created.
     */
    private boolean populateDataDictionary(SegmentationParameters segParams, DataObject group) throws GroupingException, DataAccessException, MetaDataException {
        if (group.getFirstValue("GroupMetaData","COLUMNVALUE") == null) {
            return false;
        }
        String groupMemberTableName = (String) group.getFirstValue("AaaGroups", "GROUPMEMBERTABLENAME");
        String dominantTableName = (String) group.getFirstValue("AaaGroups","DOMINANTTABLENAME");
        if ("TRANSIENT".equals(groupMemberTableName)) {
            return true;
        }
        TableDefinition dominantTableDef = MetaDataUtil.getTableDefinitionByName(dominantTableName);
        String groupName = (String)group.getFirstValue("AaaGroups","GROUPNAME");
        if (groupMemberTableName == null) {
            groupMemberTableName = groupName+"_M";
        }
        // The definition built here has the same key, foreign keys, relationship columns and ADHOC
        // column as the one addGroup builds, but it reads from the caller's object, not from a
        // freshly stored one.
        if (MetaDataUtil.getTableDefinitionByName(groupMemberTableName) == null) {
            TableDefinition groupMemberTableDef = new TableDefinition();
            groupMemberTableDef.setTableName(groupMemberTableName);
            PrimaryKeyDefinition pkDef = new PrimaryKeyDefinition();
            pkDef.setName(groupMemberTableName+"_PK");
            Iterator gPkColumns = group.get("GroupMetaData","GROUPALIAS");
            while(gPkColumns.hasNext()) {
                pkDef.addColumnName((String) gPkColumns.next());
            }
            Iterator mPkColumns = group.get("GroupMetaData","MEMBERALIAS");
            while(mPkColumns.hasNext()) {
                pkDef.addColumnName((String) mPkColumns.next());
            }
            pkDef.setTableName(groupMemberTableName);
            groupMemberTableDef.setPrimaryKey(pkDef);
            List pkList = dominantTableDef.getPrimaryKey().getColumnList();
            String fkName = groupMemberTableName+"_FK";
            // Uses the same "_FK_G<i>" and "_FK_M<i>" naming as addGroup, so both paths produce
            // the same constraint names for the same group.
            for (int i = 0; i < pkList.size(); i++) {
                String pkColumnName = (String)pkList.get(i);
                // Set Foreign Key Definitions in Group Table for the Master Table
                Row rowCond = new Row("GroupMetaData");
                rowCond.set("GROUPID",group.getFirstValue("AaaGroups","GROUPID"));
                rowCond.set("COLUMNNAME",pkColumnName);
                Row metaDataRow = group.getFirstRow("GroupMetaData",rowCond);
                ColumnDefinition refColDef = dominantTableDef.getColumnDefinitionByName(pkColumnName);
                ColumnDefinition locGrColDef = new ColumnDefinition();
	        locGrColDef.setColumnName((String)metaDataRow.get("GROUPALIAS"));
	        locGrColDef.setDataType(refColDef.getDataType());
	        ForeignKeyDefinition fkGDef = new ForeignKeyDefinition();
	        ForeignKeyColumnDefinition gFkGColDef = new ForeignKeyColumnDefinition();
	        gFkGColDef.setLocalColumnDefinition(locGrColDef);
	        gFkGColDef.setReferencedColumnDefinition(refColDef);
	        fkGDef.addForeignKeyColumns(gFkGColDef);
    	        fkGDef.setBidirectional(false);
	        fkGDef.setConstraints(1);
	        fkGDef.setMasterTableName(dominantTableName);
	        fkGDef.setSlaveTableName(groupMemberTableName);
    	        fkGDef.setName(fkName+"_G"+i);
                // Add to Group Member Table 
	        groupMemberTableDef.addForeignKey(fkGDef);
	        groupMemberTableDef.addColumnDefinition(locGrColDef);
	        ColumnDefinition locMrColDef = new ColumnDefinition();
    	        locMrColDef.setColumnName((String)metaDataRow.get("MEMBERALIAS"));
	        locMrColDef.setDataType(refColDef.getDataType());
    	        ForeignKeyDefinition fkMDef = new ForeignKeyDefinition();
	        ForeignKeyColumnDefinition gFkMColDef = new ForeignKeyColumnDefinition();
	        gFkMColDef.setLocalColumnDefinition(locMrColDef);
	        gFkMColDef.setReferencedColumnDefinition(refColDef);
	        fkMDef.addForeignKeyColumns(gFkMColDef);
	        fkMDef.setBidirectional(false);
	        fkMDef.setConstraints(1);
                fkMDef.setMasterTableName(dominantTableName);
                fkMDef.setSlaveTableName(groupMemberTableName);
                fkMDef.setName(fkName+"_M"+i);
                groupMemberTableDef.addForeignKey(fkMDef);
	        groupMemberTableDef.addColumnDefinition(locMrColDef);
	    }
	    if (group.containsTable("GroupMemberAttributes")) {
	        Iterator relIter = group.getRows("GroupMemberAttributes");
	        while (relIter.hasNext()) {
	            Row relRow = (Row)relIter.next();
	            String relName = (String)relRow.get("RELATIONSHIPNAME");
                    ColumnDefinition domColDef = MetaDataUtil.getTableDefinitionByName("GroupMemberAttributes").getColumnDefinitionByName("RELATIONSHIPVALUE");
		    ColumnDefinition colDef = new ColumnDefinition();
		    colDef.setColumnName(relName);
		    colDef.setAllowedValues(domColDef.getAllowedValues());
		    colDef.setConstraints(domColDef.getConstraints());
		    colDef.setDataType(domColDef.getDataType());
    		    colDef.setDefaultValue(domColDef.getDefaultValue());
		    colDef.setMaxLength(domColDef.getMaxLength());
		    colDef.setTableName(groupMemberTableName);
		    colDef.setUniqueValueGeneration(domColDef.getUniqueValueGeneration());
    		    colDef.setKey(domColDef.isKey());
		    colDef.setNullable(domColDef.isNullable());
		    colDef.setUnique( domColDef.isUnique());
		    groupMemberTableDef.addColumnDefinition(colDef);
                }
            }
            ColumnDefinition adHocColDef = new ColumnDefinition();
            adHocColDef.setColumnName("ADHOC");
            adHocColDef.setDataType("BOOLEAN");
            adHocColDef.setDefaultValue("false");
            groupMemberTableDef.addColumnDefinition(adHocColDef);
            // The definition is registered under the owner module given in the segmentation
            // parameters.
            String moduleName = segParams.getOwnerModuleName();
            MetaDataUtil.addTableDefinition(moduleName,groupMemberTableDef);
        }
        // Registration runs whether or not the member-table definition already existed.
        DataObject queryDO = DataAccess.get(this.getSelectQuery(groupName));
        SelectQuery[] queryArr = QueryUtil.getSelectQueryFromDO(queryDO);
        if (queryArr.length == 0) {
            logger.log(Level.INFO,"No SelectQuery was found in {0} group. Not registering for Select Query Notification.",groupName);
        } else {
            // The stored query runs with this group's CRITERIA, as in addGroup, and the group name
            // serves both as the registration key and as the listener id.
            SelectQuery selectQuery = queryArr[0];
            selectQuery.setCriteria(new Criteria((String)group.getFirstValue("GroupTemplate","CRITERIA")));
            try {
                InitialContext jndi = new InitialContext();
                SelectQueryNotification selectQueryNotification = (SelectQueryNotification) jndi.lookup("syncselectquerynotification");
                String selectQueryID = selectQueryNotification.registerForNotification(selectQuery,groupName);
                logger.log(Level.FINEST,"Registered for notification {0}",selectQueryID);
        	new GroupingListener(groupName,groupName);
            } catch(NamingException ne) {
		throw new GroupingException(ne.getMessage(),ne);
            } catch(NotificationServiceException nse) {
                throw new GroupingException(nse.getMessage(),nse);
            }
        }
        return true;
    }

    /**
     * One instance per registered group. It opens its own topic connection, session and subscriber
     * and keeps them in fields for as long as it lives; groupName is what it passes back to
     * addMemberToGroup.
     */
    private class GroupingListener implements MessageListener {

        private transient Logger logger = Logger.getLogger(GroupingListener.class.getName());
        private Topic topic=null;
        private TopicConnectionFactory fact=null;
        private TopicConnection connection=null;
        private TopicSession session=null;
        private TopicSubscriber subscriber=null;
	private String groupName = null;

        public GroupingListener(String groupName, String messageListenerID) throws GroupingException {
            try {
                this.groupName = groupName;
                InitialContext ctx = new InitialContext();
                // The topic and the connection factory are both looked up by fixed JNDI names.
                this.topic = (Topic)ctx.lookup("topic/SyncViewDataNotificationTopic");
                this.fact = (TopicConnectionFactory)ctx.lookup("NotificationConnectionFactory");
                this.connection = fact.createTopicConnection();
                // The session is not transacted and acknowledges automatically, so a message
                // counts as consumed even when the resync it triggers fails.
                this.session = connection.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
                // Quotes in the listener id are doubled so it stays a single selector literal
                String criteria = "MessageListenerID = '"+String.valueOf(messageListenerID).replace("'", "''")+"'";
                // The selector text is "SYNC;" followed by the criteria, for example
                // SYNC;MessageListenerID = 'Servers' for group Servers; the false argument is JMS
                // noLocal, so messages published on this same connection are also delivered.
                subscriber = session.createSubscriber(topic, "SYNC;"+criteria, false);
                subscriber.setMessageListener(this);
                // Delivery starts only after the listener is attached, so no message can arrive
                // before there is a listener to take it.
                connection.start();
            } catch (NamingException ne) {
                throw new GroupingException(ne.getMessage(),ne);
            } catch (JMSException jmse) {
                logger.log(Level.SEVERE,"Exception while subscribing for SelectQueryNotification Service ",jmse);
                throw new GroupingException(jmse.getMessage(),jmse);
            }
        }

        /**
         * Only an ObjectMessage carrying a List of ViewNotificationInfo is handled; other messages
         * are ignored. An insert or update on any row action triggers one resync through
         * addMemberToGroup(null), which honours AUTOSYNC. Errors are logged because onMessage
         * cannot throw checked exceptions.
         */
        public void onMessage(Message message) {
            try {
                if (message instanceof ObjectMessage) {
                    ObjectMessage om = (ObjectMessage)message;
                    Object o = om.getObject();
                    if (o instanceof List) {
                        logger.log(Level.FINEST,"Received Notification for Grouping.");
                        List viewNList = (List)o;
                        // Set by the first INSERT or UPDATE found in any notification; after that,
                        // the inner loop's condition skips the remaining actions. For example, a
                        // first notification with only deletes and a second with one insert lead
                        // to a single resync.
                        boolean toUpdate = false;
                        for (int j=0; j < viewNList.size(); j++) {
                            ViewNotificationInfo info = (ViewNotificationInfo)viewNList.get(j);
                            List actions = info.getViewRowActions();
                            for(int i=0; i < actions.size() && !toUpdate; i++) {
                                ViewRowAction rowAction = (ViewRowAction)actions.get(i);
                                int oper = rowAction.getViewOperation();
                                if ((oper == ViewRowAction.INSERT) || (oper == ViewRowAction.UPDATE)) {
                                    toUpdate = true;
                                    break;
                                }
                            }
                        }
                        try {
                            if (toUpdate) {
                                // Calls addMemberToGroup on the enclosing bean instance, which
                                // rejects a transient group with GroupingException; that is caught
                                // and logged just below.
                                GroupingBean.this.addMemberToGroup(this.groupName,null);
                            }
                        } catch (GroupingException ge) {
                            logger.log(Level.SEVERE,"Exception while update of Group ",ge);
                        }
                    }
                }
            } catch (JMSException jmse) {
                logger.log(Level.SEVERE,"Exception while processing Notification Message ",jmse);
            }
        }
    }

}
