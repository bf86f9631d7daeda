/*
 * Stand-in for the configuration-record service's SegmentationParameters: names the module that
 * owns what is stored.
 */
package com.adventnet.cis.service;

import java.io.Serializable;

public class SegmentationParameters implements Serializable {

    private final String ownerModuleName;

    public SegmentationParameters(String ownerModuleName) {
        this.ownerModuleName = ownerModuleName;
    }

    public String getOwnerModuleName() {
        return ownerModuleName;
    }
}
