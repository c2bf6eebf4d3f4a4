package AlvaTia;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A log file and what goes into it: the lines of the levels up to maxLevel (Verbosity) and of the
 * modules named (LogModules, separated by semicolons; all when none are named). The file is
 * written through a FileLogger, so its name always ends in ".log" and a file that already exists
 * when the process first writes to it is left alone for a numbered one ("name-2.log"); the
 * connections of the process that name the same file write to the one file. When the file would
 * grow beyond the size limit (MaxLogFileSize) a new one is started with the date and time appended
 * to the name, and the oldest files of the name beyond the count (MaxLogFileCount, -1 for no limit)
 * are deleted.
 */
final class LogTargets implements LogSink {
    /** The files written in this process, by the absolute path named. */
    private static final Hashtable<String, FileLogger> FILES = new Hashtable<String, FileLogger>();
    private static final Pattern SIZE = Pattern.compile("\\s*(\\d+)\\s*([KMG]?B?)\\s*", Pattern.CASE_INSENSITIVE);

    private final String fileName;
    private final int maxLevel;
    private final HashSet<String> modules;
    private long maxFileSize = 100L * 1024 * 1024;
    private int maxFileCount = -1;

    private LogTargets(String fileName, int maxLevel, HashSet<String> modules) {
        this.fileName = fileName;
        this.maxLevel = maxLevel;
        this.modules = modules;
    }

    /** The target writing to the file the lines up to maxLevel of the modules (null or empty for all). */
    static LogTargets open(String fileName, int maxLevel, String modules) {
        HashSet<String> names = null;
        if (!StringUtils.isBlank(modules)) {
            names = new HashSet<String>();
            for (String module : StringUtils.splitAndTrim(modules, true, ";")) {
                names.add(module.toLowerCase());
            }
        }
        return new LogTargets(new File(fileName).getAbsolutePath(), maxLevel, names);
    }

    /**
     * Sets the size at which a new file is started ("10 MB", "100MB", bytes without a unit; the
     * 100 MB default when null or not understood) and the count of files kept (-1 for all).
     */
    void setLimits(String maxFileSize, int maxFileCount) {
        Matcher m = maxFileSize == null ? null : SIZE.matcher(maxFileSize);
        if (m != null && m.matches()) {
            long size = Long.parseLong(m.group(1));
            String unit = m.group(2).toUpperCase();
            if (unit.startsWith("K")) {
                size *= 1024L;
            } else if (unit.startsWith("M")) {
                size *= 1024L * 1024;
            } else if (unit.startsWith("G")) {
                size *= 1024L * 1024 * 1024;
            }
            this.maxFileSize = Math.max(size, 1);
        }
        this.maxFileCount = maxFileCount;
    }

    /** True when lines of the level and category go into the file. */
    boolean accepts(int level, String category) {
        return level <= this.maxLevel && (this.modules == null || category != null && this.modules.contains(category.toLowerCase()));
    }

    /** Appends the line, starting a new file first when it would pass the size limit. */
    void write(int level, String category, String line) {
        synchronized (FILES) {
            FileLogger file = FILES.get(this.fileName);
            if (file == null) {
                file = this.openFile(StringUtils.getBaseName(this.fileName));
            } else if (new File(file.getPath() + ".log").length() + line.length() + 2 > this.maxFileSize) {
                file = this.openFile(StringUtils.getBaseName(this.fileName) + "_%Timestamp%");
                this.deleteOldFiles(file.getPath() + ".log");
            }
            file.log(level, line, category);
        }
    }

    private FileLogger openFile(String pattern) {
        FileLogger file = new FileLogger(this);
        file.setBaseName(StringUtils.getDirectory(this.fileName));
        file.setFileNamePattern(pattern);
        file.setEnabled(true);
        file.open();
        FILES.put(this.fileName, file);
        return file;
    }

    /** Deletes the oldest files of the log's name while there are more than the count kept. */
    private void deleteOldFiles(String current) {
        if (this.maxFileCount <= 0) {
            return;
        }
        String base = StringUtils.getBaseName(this.fileName);
        File[] all = new File(StringUtils.getDirectory(this.fileName)).listFiles();
        ArrayList<File> files = new ArrayList<File>();
        for (File f : all == null ? new File[0] : all) {
            String name = f.getName();
            if (f.isFile() && name.endsWith(".log") && (name.equals(base + ".log") || name.startsWith(base + "_") || name.startsWith(base + "-"))) {
                files.add(f);
            }
        }
        File[] sorted = files.toArray(new File[0]);
        Arrays.sort(sorted, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
        int count = sorted.length;
        for (int i = 0; i < sorted.length && count > this.maxFileCount; i++) {
            if (!sorted[i].getAbsolutePath().equals(new File(current).getAbsolutePath()) && sorted[i].delete()) {
                count--;
            }
        }
    }

    /** Resolves %name% in the log's path from the environment (such as %TEMP%), then system properties. */
    @Override
    public boolean resolveVariable(StringBuffer buf, String name) {
        String value = System.getenv(name);
        if (value == null) {
            value = System.getProperty(name);
        }
        if (value == null) {
            return false;
        }
        buf.append(value);
        return true;
    }

    /** The text written is already in the file: the connection's log has no other listener. */
    @Override
    public void write(String type, byte[] bytes) {
    }
}
