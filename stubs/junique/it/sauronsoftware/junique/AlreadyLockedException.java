/*
 * Stand-in for JUnique's AlreadyLockedException: thrown when another JVM holds the lock.
 */
package it.sauronsoftware.junique;

public class AlreadyLockedException extends Exception {

    public AlreadyLockedException(String id) {
        super(id);
    }
}
