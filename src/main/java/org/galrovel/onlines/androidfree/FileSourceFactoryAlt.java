package org.galrovel.onlines.androidfree;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.FileDataSource;

// Hands out the same file data source every time.
public final class FileSourceFactoryAlt implements DataSource.Factory {

    private final FileDataSource source;

    public FileSourceFactoryAlt(FileDataSource source) {
        this.source = source;
    }

    /**
     * Callers share one FileDataSource, so its open, read and close state is shared too.
     */
    @Override
    public final DataSource createDataSource() {
        return source;
    }
}
