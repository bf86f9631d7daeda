/*
 * Tests how notifications from the select-query notification service keep groups current, and how
 * deleting or re-adding a group changes whether its notifications are published. The tests observe
 * this in two ways. They poll the member table or the ISSYNC flag with the base class's wait
 * helpers, or they subscribe to the topic through publishes. Each test defines its own dominant
 * table and template id, from 40 to 43.
 */
package com.adventnet.grouping.ejb;

import com.adventnet.ds.notification.SelectQueryNotification;
import com.adventnet.persistence.DataObject;

import org.junit.Test;

import static example.GroupingExample.defineDominantTable;
import static example.GroupingExample.newGroup;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The resync that notifications drive, and registering a stored group again. */
public class NotificationTest extends GroupingTestBase {

    @Test
    public void insertedRowsResyncTheGroupsThatReadThem() throws Exception {
        defineDominantTable("Pump", 40);
        grouping.addGroup(SEGMENT, newGroup(4000, "Pumps", "Pump", 40, "Pump.TYPE = 'Server'", null, true));
        grouping.addGroup(SEGMENT, newGroup(4001, "LazyPumps", "Pump", 40, "Pump.TYPE = 'Server'", null, false));
        // Members are read once before the insert, so the later read must pick the new row up
        // through a resync.
        grouping.getMembers("LazyPumps");
        addResources("Pump", 1, "Server");
        // With autoSync the member row arrives without any read, so the test polls Pumps_M for it.
        assertTrue(appears("Pumps_M", "MEMBERID", 1L));
        awaitUnsynced("LazyPumps");
        // Without autoSync the row shows only when getMembers runs after ISSYNC has turned false.
        assertEquals(list("1"), values(grouping.getMembers("LazyPumps"), "LazyPumps_M", "MEMBERID"));
    }

    @Test
    public void deleteGroupUnregistersTheGroup() throws Exception {
        defineDominantTable("Valve", 41);
        grouping.addGroup(SEGMENT, newGroup(4100, "Valves", "Valve", 41, "Valve.TYPE = 'Server'", null, false));
        grouping.getMembers("Valves");
        // publishes is true once a message for listener Valves arrives within a second;
        // awaitUnsynced then lets that resync finish before the group is deleted.
        assertTrue(publishes("Valves", "Valve", 1, "Server"));
        awaitUnsynced("Valves");
        grouping.deleteGroup("Valves");
        // After deleteGroup the same kind of insert produces no message for Valves within the
        // second.
        assertFalse(publishes("Valves", "Valve", 2, "Server"));
    }

    @Test
    public void storedGroupIsRegisteredAgain() throws Exception {
        defineDominantTable("Tank", 42);
        grouping.addGroup(SEGMENT, newGroup(4200, "Tanks", "Tank", 42, "Tank.TYPE = 'Server'", null, false));
        ((SelectQueryNotification) ctx.lookup("selectquerynotification")).unRegister("Tanks");
        // After unRegister an insert publishes nothing for Tanks, though the group is still
        // stored.
        assertFalse(publishes("Tanks", "Tank", 1, "Server"));
        DataObject stored = grouping.getGroup("Tanks");
        // Adding the stored DataObject again is expected to return the same rows and to register
        // the group's query again, as the second publish shows.
        DataObject returned = grouping.addGroup(SEGMENT, stored);
        assertEquals(stored.getAllRows(), returned.getAllRows());
        assertTrue(publishes("Tanks", "Tank", 2, "Server"));
    }

    @Test
    public void groupAddedAgainBesideItsMemberTableIsRegistered() throws Exception {
        defineDominantTable("Pipe", 43);
        grouping.addGroup(SEGMENT, newGroup(4300, "Pipes", "Pipe", 43, "Pipe.TYPE = 'Server'", "PipeMembers", false));
        grouping.addGroup(SEGMENT, newGroup(4301, "OtherPipes", "Pipe", 43, "Pipe.TYPE = 'Other'", "PipeMembers", false));
        // OtherPipes still uses PipeMembers, so the member table exists when Pipes is added again;
        // the publish check shows the re-added group is registered all the same.
        grouping.deleteGroup("Pipes");
        grouping.addGroup(SEGMENT, newGroup(4300, "Pipes", "Pipe", 43, "Pipe.TYPE = 'Server'", "PipeMembers", false));
        assertTrue(publishes("Pipes", "Pipe", 1, "Server"));
    }
}
