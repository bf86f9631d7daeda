/*
 * Stand-in for the configuration-record service's home, bound in JNDI as ConfigurationRecord.
 */
package com.adventnet.cis.ejb;

import javax.ejb.CreateException;

public class ConfigurationRecordHome {

    public ConfigurationRecord create() throws CreateException {
        return new ConfigurationRecord();
    }
}
