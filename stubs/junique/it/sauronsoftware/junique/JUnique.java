/*
 * Stand-in for JUnique (it.sauronsoftware.junique), which no registry here serves: only the
 * acquireLock that LoginView.main calls. The lock is a file lock under the user's home, held for
 * the life of the JVM, so a second JVM asking for the same id gets AlreadyLockedException.
 */
package it.sauronsoftware.junique;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.HashMap;
import java.util.Map;

public class JUnique {

    private static final Map<String, FileLock> LOCKS = new HashMap<>();

    public static synchronized void acquireLock(String id) throws AlreadyLockedException {
        File dir = new File(System.getProperty("user.home"), ".junique");
        dir.mkdirs();
        try {
            FileLock lock = new RandomAccessFile(new File(dir, id + ".lock"), "rw").getChannel().tryLock();
            if (lock == null) {
                throw new AlreadyLockedException(id);
            }
            LOCKS.put(id, lock);
        } catch (OverlappingFileLockException e) {
            throw new AlreadyLockedException(id);
        } catch (IOException e) {
            throw new AlreadyLockedException(id + ": " + e.getMessage());
        }
    }
}
