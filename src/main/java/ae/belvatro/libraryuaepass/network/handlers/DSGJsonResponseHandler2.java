/*
 * Adds progress reporting to the JSON handler, with each update carried by a pooled, reusable
 * ProgressState.
 */
package ae.belvatro.libraryuaepass.network.handlers;

/**
 * A response handler that also gets upload and download progress.
 */
public interface DSGJsonResponseHandler2 extends DSGJsonResponseHandler {
    void onProgress(ProgressState state);

    /**
     * Pooled, so frequent progress updates don't allocate: take one with obtain and give it back
     * with recycle once read.
     */
    final class ProgressState {
        private static final int MAX_POOL_SIZE = 10;
        private static final Object poolLock = new Object();
        /**
         * The pool is a stack linked through next; pool and poolSize change only under poolLock.
         */
        private static ProgressState pool;
        private static int poolSize;

        private ProgressState next;
        private long bytesWritten;
        private long totalSize;

        private ProgressState() {
        }

        /**
         * Takes the top of the pool if there is one, else allocates. The fields are set outside
         * the lock because the taken object is no longer reachable from the pool.
         */
        public static ProgressState obtain(long bytesWritten, long totalSize) {
            ProgressState state;
            synchronized (poolLock) {
                state = pool;
                if (state != null) {
                    pool = state.next;
                    state.next = null;
                    poolSize--;
                }
            }
            if (state == null) {
                state = new ProgressState();
            }
            state.bytesWritten = bytesWritten;
            state.totalSize = totalSize;
            return state;
        }

        /**
         * Pushes the state back unless 10 are already pooled; an eleventh is left to the garbage
         * collector. The next obtain may hand this object out again with new values, so it must
         * not be read after recycling and must be recycled at most once for each obtain.
         */
        public void recycle() {
            synchronized (poolLock) {
                if (poolSize < MAX_POOL_SIZE) {
                    next = pool;
                    pool = this;
                    poolSize++;
                }
            }
        }

        public long getBytesWritten() {
            return bytesWritten;
        }

        public long getTotalSize() {
            return totalSize;
        }
    }
}
