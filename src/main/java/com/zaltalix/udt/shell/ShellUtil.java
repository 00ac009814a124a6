/*
 * Starts one child process per call, reads its whole standard output, then waits for it to end.
 * cleanData splits that text into non-blank lines, and cmdForWin chains both. Failure gives error
 * text from cmd, an empty string from shell and false from executeCMD.
 */
package com.zaltalix.udt.shell;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs Windows commands. cmd and cmdForWin go through "cmd /c"; executeCMD and shell run the line
 * itself. Output is read as GBK, the code page of a Chinese Windows console.
 */
public class ShellUtil {

    private static final Charset GBK = Charset.forName("GBK");

    public static String cmd(String line) {
        try {
            Process process = Runtime.getRuntime().exec(new String[]{"cmd", "/c", line});
            // Reading to the end before waitFor keeps a child with much output from blocking on a
            // full pipe.
            String out = read(process.getInputStream());
            process.waitFor();
            return out;
        } catch (IOException | InterruptedException e) {
            // Callers see this as output; since it holds no TTL, a ping then counts as
            // unreachable.
            return "cmd error: " + e.getMessage();
        }
    }

    public static String[] cmdForWin(String line) {
        return cleanData(cmd(line));
    }

    public static boolean executeCMD(String line) {
        // Splits on whitespace runs, so a quoted argument containing spaces becomes several.
        return executeCMD(line.trim().split("\\s+"));
    }

    /** Runs the program with these arguments as they are, each one whole. */
    public static boolean executeCMD(String[] command) {
        try {
            Process process = Runtime.getRuntime().exec(command);
            read(process.getInputStream());
            return process.waitFor() == 0;
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static String shell(String line) {
        try {
            Process process = Runtime.getRuntime().exec(line);
            String out = read(process.getInputStream());
            process.waitFor();
            return out;
        } catch (IOException | InterruptedException e) {
            return "";
        }
    }

    public static String[] cleanData(String text) {
        List<String> lines = new ArrayList<>();
        if (text != null) {
            // Splits at \n or \r\n; whitespace-only lines are dropped, others are kept untrimmed,
            // and null gives an empty array.
            for (String line : text.split("\\r?\\n")) {
                if (line.trim().length() > 0) {
                    lines.add(line);
                }
            }
        }
        return lines.toArray(new String[0]);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return new String(out.toByteArray(), GBK);
    }
}
