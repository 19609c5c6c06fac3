/*
 * Adapts one already-built FileDataSource to DataSource.Factory. createDataSource returns that
 * same instance on every call, so all callers share one source object.
 */
package org.galrovel.onlines.androidfree;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.FileDataSource;

// Hands out the same file data source every time.
public final class FileSourceFactory implements DataSource.Factory {

    private final FileDataSource source;

    public FileSourceFactory(FileDataSource source) {
        this.source = source;
    }

    @Override
    public final DataSource createDataSource() {
        return source;
    }
}
