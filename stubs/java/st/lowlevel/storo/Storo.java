// Stand-in for the storo cache (library not served): a small disk cache of values kept as JSON
// (Gson), one file per key, in the folder StoroBuilder sets. Entries do not expire (no caller
// gives an expiry); when the files pass the configured size, the least recently written ones are
// removed first.
package st.lowlevel.storo;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Comparator;

public final class Storo {

    private static final Gson GSON = new Gson();
    private static File sDirectory;
    private static long sMaxSize;

    private Storo() {
    }

    static synchronized void init(File directory, long maxSize) {
        sDirectory = directory;
        sMaxSize = maxSize;
    }

    public static synchronized boolean contains(String key) {
        return file(key).isFile();
    }

    public static PutBuilder put(String key, Object value) {
        return new PutBuilder(key, value);
    }

    public static <T> GetBuilder<T> get(String key, Class<T> type) {
        return new GetBuilder<>(key, type);
    }

    private static File file(String key) {
        if (sDirectory == null) {
            throw new IllegalStateException("StoroBuilder.configure(...).initialize() was not called");
        }
        try {
            return new File(sDirectory, URLEncoder.encode(key, "UTF-8") + ".json");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static synchronized boolean write(String key, Object value) {
        File file = file(key);
        if (!sDirectory.isDirectory() && !sDirectory.mkdirs()) {
            return false;
        }
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            GSON.toJson(value, writer);
        } catch (IOException | RuntimeException e) {
            file.delete();
            return false;
        }
        trim(file);
        return true;
    }

    private static synchronized <T> T read(String key, Class<T> type) {
        File file = file(key);
        if (!file.isFile()) {
            return null;
        }
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            return GSON.fromJson(reader, type);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /** Removes the oldest files, never the one just written, until the cache fits its size. */
    private static void trim(File keep) {
        File[] files = sDirectory.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        for (File f : files) {
            if (total <= sMaxSize) {
                break;
            }
            if (!f.equals(keep)) {
                long length = f.length();
                if (f.delete()) {
                    total -= length;
                }
            }
        }
    }

    public static class PutBuilder {
        private final String key;
        private final Object value;

        PutBuilder(String key, Object value) {
            this.key = key;
            this.value = value;
        }

        /** Writes at once on the calling thread; false when the value could not be stored. */
        public Boolean execute() {
            return write(key, value);
        }
    }

    public static class GetBuilder<T> {
        private final String key;
        private final Class<T> type;

        GetBuilder(String key, Class<T> type) {
            this.key = key;
            this.type = type;
        }

        /** Reads at once on the calling thread; null when the key is absent or unreadable. */
        public T execute() {
            return read(key, type);
        }
    }
}
