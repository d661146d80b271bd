// Stand-in for the storo cache's set-up (library not served): the largest size of the cache in
// bytes and the folder it keeps its files in ("storo" under the app's cache folder).
package st.lowlevel.storo;

import android.content.Context;

import java.io.File;

public class StoroBuilder {

    private final long maxSize;
    private File directory;

    private StoroBuilder(long maxSize) {
        this.maxSize = maxSize;
    }

    public static StoroBuilder configure(long maxSize) {
        return new StoroBuilder(maxSize);
    }

    public StoroBuilder setDefaultCacheDirectory(Context context) {
        directory = new File(context.getCacheDir(), "storo");
        return this;
    }

    public void initialize() {
        Storo.init(directory, maxSize);
    }
}
