package com.ut.eld.api;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Request checksums: lowercase hex MD5 over the given parts, one after another. Strings (and any
 * other object, through String.valueOf) count as their UTF-8 bytes, a byte[] as itself and a File
 * as its content.
 */
public final class MD5 {

    private MD5() {
    }

    public static String hash(Object... parts) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            for (Object part : parts) {
                if (part instanceof byte[]) {
                    digest.update((byte[]) part);
                } else if (part instanceof File) {
                    digest.update(Files.readAllBytes(((File) part).toPath()));
                } else {
                    digest.update(String.valueOf(part).getBytes(StandardCharsets.UTF_8));
                }
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | IOException e) {
            throw new IllegalStateException("MD5 failed", e);
        }
    }
}
