/*
 * Stand-in for the persistence framework's ForeignKeyColumnDefinition: a local column and the
 * column it references.
 */
package com.adventnet.db.persistence.metadata;

public class ForeignKeyColumnDefinition {

    private ColumnDefinition local;
    private ColumnDefinition referenced;

    public ColumnDefinition getLocalColumnDefinition() {
        return local;
    }

    public void setLocalColumnDefinition(ColumnDefinition local) {
        this.local = local;
    }

    public ColumnDefinition getReferencedColumnDefinition() {
        return referenced;
    }

    public void setReferencedColumnDefinition(ColumnDefinition referenced) {
        this.referenced = referenced;
    }
}
