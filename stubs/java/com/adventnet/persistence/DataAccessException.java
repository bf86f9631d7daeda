/*
 * Stand-in for the persistence framework's DataAccessException: a database operation failed.
 */
package com.adventnet.persistence;

public class DataAccessException extends Exception {

    public DataAccessException(String message, Throwable cause) {
        super(message, cause);
    }
}
