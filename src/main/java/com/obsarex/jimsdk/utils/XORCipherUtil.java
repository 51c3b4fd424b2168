/*
 * Reverses the byte-wise XOR used for cached files. decryptFile picks the output name and xor
 * streams the file through the cycling key into that output.
 */
package com.obsarex.jimsdk.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** XOR cipher of cached files: every byte XORed with the key, cycling. */
public final class XORCipherUtil {
    private static final byte[] KEY = "obsarex-file-key".getBytes();
    /** Name ending of an encrypted file. */
    public static final String SUFFIX = ".xor";

    private XORCipherUtil() {
    }

    /** Writes the decrypted copy beside the file (name without the suffix) and returns its path. */
    public static String decryptFile(String encryptedPath) throws IOException {
        // For example, "a.pdf.xor" becomes "a.pdf", and "a.pdf" becomes "a.pdf.dec". An existing
        // file with that name is overwritten.
        String out = encryptedPath.endsWith(SUFFIX)
                ? encryptedPath.substring(0, encryptedPath.length() - SUFFIX.length()) : encryptedPath + ".dec";
        xor(new File(encryptedPath), new File(out));
        return out;
    }

    private static void xor(File from, File to) throws IOException {
        try (InputStream in = new BufferedInputStream(new FileInputStream(from));
             OutputStream out = new BufferedOutputStream(new FileOutputStream(to))) {
            int b;
            // i is a long byte counter, so the key position i % KEY.length stays right past 2 GB.
            // Running the same pass twice gives the input back.
            for (long i = 0; (b = in.read()) != -1; i++) {
                out.write(b ^ KEY[(int) (i % KEY.length)]);
            }
        }
    }
}
