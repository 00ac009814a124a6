package com.zaltalix.udt.util;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

/**
 * Reads the file version of a Windows executable from its version resource.
 */
public class FileInfoUtil {

    /** dwSignature of VS_FIXEDFILEINFO */
    private static final int SIGNATURE = 0xFEEF04BD;

    /**
     * @return dwFileVersionMS and dwFileVersionLS as "a.b.c.d", null when the file has no
     * VS_FIXEDFILEINFO
     */
    public static String getVersion(File file) {
        try {
            ByteBuffer buffer = ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.LITTLE_ENDIAN);
            // The block is DWORD aligned: signature, struct version, file version MS, file version LS.
            for (int i = 0; i + 16 <= buffer.limit(); i += 4) {
                if (buffer.getInt(i) == SIGNATURE) {
                    int ms = buffer.getInt(i + 8);
                    int ls = buffer.getInt(i + 12);
                    return (ms >>> 16) + "." + (ms & 0xFFFF) + "." + (ls >>> 16) + "." + (ls & 0xFFFF);
                }
            }
        } catch (IOException e) {
            LogUtil.logToFile("读取文件版本失败：" + e.getMessage());
        }
        return null;
    }
}
