/*
 * Writes messages to standard output, or appends them to logs\UDT_logs.txt under the working
 * directory, each on a new line after a timestamp. Both methods ignore null messages.
 */
package com.zaltalix.udt.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class LogUtil {
    public static void log(String msg) {
        if (msg == null) {
            return;
        }
        System.out.println(msg);
    }

    /**
     * Appends only if the file already exists, since it is never created here; otherwise the
     * message is dropped. A write failure is printed to standard output.
     */
    public static void logToFile(String msg) {
        if(msg==null){
            return;
        }

        String path = System.getProperty("user.dir")+"\\logs\\UDT_logs.txt";
        File file = new File(path);
        if(file .exists()){
            OutputStreamWriter osw = null;
            BufferedWriter bw = null;
            try {
                // true opens the file in append mode, and the file is opened and closed again on
                // each call.
                osw = new OutputStreamWriter(new FileOutputStream(file,true));
                bw = new BufferedWriter(osw);

                bw.write("\n");
                bw.write(DateUtil.getYYYYMMDDHHMMSS()+"   "+msg);
                bw.flush();
            } catch (Exception ex) {
                log(ex.getMessage());
            } finally {
                if (osw != null || bw != null) {
                    try {
                        bw.flush();
                        bw.close();
                        osw.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
    }
}
