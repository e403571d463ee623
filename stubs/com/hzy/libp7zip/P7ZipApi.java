// Stand-in for P7Zip: runs "7z x '<archive>' '-o<dir>'" by extracting the zip with Apache commons-compress; exit code 0 on success.
package com.hzy.libp7zip;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class P7ZipApi {
    private static final Pattern EXTRACT = Pattern.compile("\\s*7z\\s+x\\s+'([^']+)'\\s+'-o([^']+)'\\s*");
    /** 7-Zip's exit codes. */
    private static final int OK = 0, FATAL_ERROR = 2, COMMAND_LINE_ERROR = 7;

    public static int executeCommand(String command) {
        Matcher m = EXTRACT.matcher(command);
        if (!m.matches()) {
            return COMMAND_LINE_ERROR;
        }
        try {
            extract(new File(m.group(1)), new File(m.group(2)));
            return OK;
        } catch (IOException e) {
            e.printStackTrace();
            return FATAL_ERROR;
        }
    }

    /** Full paths, as "x" keeps them; entries that would land outside the output folder are refused. */
    private static void extract(File archive, File outDir) throws IOException {
        String root = outDir.getCanonicalPath() + File.separator;
        int entries = 0;
        try (ZipArchiveInputStream zip = new ZipArchiveInputStream(new FileInputStream(archive))) {
            for (ZipArchiveEntry entry; (entry = zip.getNextEntry()) != null; entries++) {
                File target = new File(outDir, entry.getName());
                if (!target.getCanonicalPath().startsWith(root)) {
                    throw new IOException("Entry outside the output folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                target.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(target)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = zip.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        }
        if (entries == 0) {
            throw new IOException("Not a zip archive: " + archive);
        }
    }
}
