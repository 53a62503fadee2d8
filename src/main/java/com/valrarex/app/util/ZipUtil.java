/*
 * Decompresses the first entry of an in-memory zip archive into a byte array, reading 4 KB at a
 * time; later entries are ignored.
 */
package com.valrarex.app.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.ZipInputStream;

public class ZipUtil {
    public static byte[] unzip(byte[] inputData) throws IOException {
        ByteArrayInputStream bis = new ByteArrayInputStream(inputData);
        ZipInputStream zis = new ZipInputStream(bis);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        try {
            // With no entry, read returns -1 at once and the result is an empty array.
            zis.getNextEntry();
            byte[] buf = new byte[4096];

            while (true) {
                int len = zis.read(buf);
                if (len <= 0)
                    break;
                bos.write(buf, 0, len);
            }
            return bos.toByteArray();
        } finally {
            zis.close();
            bis.close();
            bos.close();
        }
    }
}
