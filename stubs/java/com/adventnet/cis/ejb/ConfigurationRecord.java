/*
 * Stand-in for the configuration-record service: stores a record's rows through DataAccess.
 */
package com.adventnet.cis.ejb;

import com.adventnet.cis.service.CISException;
import com.adventnet.cis.service.SegmentationParameters;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;

public class ConfigurationRecord {

    public DataObject addRecord(SegmentationParameters segParams, DataObject record) throws CISException {
        try {
            // The segmentation parameters are ignored in this stub; the record goes straight to
            // DataAccess.add.
            return DataAccess.add(record);
        } catch (DataAccessException e) {
            throw new CISException(e.getMessage(), e);
        }
    }
}
