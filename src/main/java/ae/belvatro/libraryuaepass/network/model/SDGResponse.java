/*
 * Wraps a reply body, which is null when the reply had none.
 */
package ae.belvatro.libraryuaepass.network.model;

import androidx.annotation.Nullable;

public class SDGResponse<T> {
    private final T body;

    public SDGResponse(@Nullable T body) {
        this.body = body;
    }

    @Nullable
    public T getBody() {
        return body;
    }
}
