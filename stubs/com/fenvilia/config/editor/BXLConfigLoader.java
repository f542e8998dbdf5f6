package com.fenvilia.config.editor;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import jpos.config.JposEntry;

/**
 * Stand-in for the Bixolon JavaPOS configuration editor (vendor SDK, not served by any registry).
 * It keeps the logical printer entries (name, device category, product name, device bus, address)
 * in a text file in the app's files folder, one entry a line, fields separated by tabs.
 */
public class BXLConfigLoader {

    public static final String FILE_NAME = "jpos.txt";

    private final File file;
    private final List<JposEntry> entries = new ArrayList<>();

    public BXLConfigLoader(Context context) {
        file = new File(context.getFilesDir(), FILE_NAME);
    }

    /** Reads the entries of the existing file; fails when there is none yet. */
    public void openFile() throws IOException {
        if (!file.exists())
            throw new FileNotFoundException(file.getPath());
        entries.clear();
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            String[] f = line.split("\t", -1);
            if (f.length == 5)
                entries.add(new Entry(f[0], Integer.parseInt(f[1]), f[2], Integer.parseInt(f[3]), f[4]));
        }
    }

    /** Starts an empty configuration. */
    public void newFile() {
        entries.clear();
    }

    public List<JposEntry> getEntries() {
        return new ArrayList<>(entries);
    }

    public boolean removeEntry(String logicalName) {
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).getLogicalName().equals(logicalName)) {
                entries.remove(i);
                return true;
            }
        }
        return false;
    }

    public JposEntry addEntry(String logicalName, int deviceCategory, String productName, int deviceBus, String address) {
        Entry entry = new Entry(logicalName, deviceCategory, productName, deviceBus, address);
        entries.add(entry);
        return entry;
    }

    public void saveFile() throws IOException {
        try (PrintWriter out = new PrintWriter(file, "UTF-8")) {
            for (JposEntry e : entries) {
                Entry entry = (Entry) e;
                out.println(entry.logicalName + "\t" + entry.deviceCategory + "\t" + entry.productName + "\t"
                        + entry.deviceBus + "\t" + entry.address);
            }
        }
    }

    public static final class Entry implements JposEntry {
        public final String logicalName;
        public final int deviceCategory;
        public final String productName;
        public final int deviceBus;
        public final String address;

        Entry(String logicalName, int deviceCategory, String productName, int deviceBus, String address) {
            this.logicalName = logicalName;
            this.deviceCategory = deviceCategory;
            this.productName = productName;
            this.deviceBus = deviceBus;
            this.address = address;
        }

        @Override
        public String getLogicalName() {
            return logicalName;
        }
    }
}
