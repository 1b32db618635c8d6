/*
 * Adapts Retrofit's callback to the library's own. Each result is wrapped as an SDGResponse or an
 * SDGResponseError and posted to the main thread, never delivered on the thread Retrofit used.
 * post is also called directly by code that does not go through Retrofit, such as the document
 * download.
 */
package ae.belvatro.libraryuaepass.network;

import ae.belvatro.libraryuaepass.network.model.SDGResponse;
import ae.belvatro.libraryuaepass.network.model.SDGResponseCallback;
import ae.belvatro.libraryuaepass.network.model.SDGResponseError;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Hands the outcome of a Retrofit call to an SDGResponseCallback on the main thread, where the
 * library's callers show their dialogs: the body of a 2xx response, else an error with the HTTP
 * status or the failure's message.
 */
public class SDGRetrofitCallback<T> implements Callback<T> {
    private final SDGResponseCallback<T> callback;

    public SDGRetrofitCallback(@NonNull SDGResponseCallback<T> callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(@NonNull Call<T> call, @NonNull Response<T> response) {
        // Only a 2xx status counts as success, as Retrofit judges it; the body can still be null,
        // for example on 204.
        if (response.isSuccessful()) {
            post(() -> callback.onSuccess(new SDGResponse<>(response.body())));
        } else {
            // A 404 becomes the message "HTTP 404"; the error body is not read.
            post(() -> callback.onError(new SDGResponseError("HTTP " + response.code())));
        }
    }

    @Override
    public void onFailure(@NonNull Call<T> call, @NonNull Throwable t) {
        // Network and parsing failures pass on the throwable's message, which may be null.
        post(() -> callback.onError(new SDGResponseError(t.getMessage())));
    }

    public static void post(Runnable runnable) {
        // A new main-looper Handler each time; the runnable is queued and runs later, never
        // inline, even when the caller is already on the main thread.
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
