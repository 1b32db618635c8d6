/*
 * Base HTTP client, built on AsyncHttpClient, that turns raw response bytes into Gson-parsed
 * response objects and passes them to handler callbacks. Each nested response handler stores a
 * context, handler, path, response class and the owning client. On success it calls parseResponse
 * with status and header args, or handleSuccess with null args; on failure it calls handleFailure
 * with status, headers and error body text. parseResponse drops results once canceled, may rewrite
 * the text through transform, then parses it as an array or an object with a Gson from createGson.
 * Subclasses customise it through configureGson, getDateFormat(s), transform and onProgress.
 */
package ae.belvatro.libraryuaepass.network;

import ae.belvatro.libraryuaepass.network.handlers.DSGClientArgs;
import ae.belvatro.libraryuaepass.network.handlers.DSGHttpClientArgs;
import ae.belvatro.libraryuaepass.network.handlers.DSGHttpHeader;
import ae.belvatro.libraryuaepass.network.handlers.DSGJsonResponse;
import ae.belvatro.libraryuaepass.network.handlers.DSGJsonResponseHandler;
import ae.belvatro.libraryuaepass.network.handlers.DSGJsonResponseHandler2;
import ae.belvatro.libraryuaepass.network.handlers.DSGXmlResponseHandler;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

@Deprecated
public abstract class AbstractHttpClient extends AsyncHttpClient implements AbstractHttpClientInterface {
    private static final String TAG = AbstractHttpClient.class.getName();
    /**
     * Prefixed to a path by plain concatenation in buildUrl.
     */
    private String baseUrl;
    /**
     * When true, ProgressResponseHandler logs the error body and full URL on failure.
     */
    private boolean debug;
    /**
     * Gates the transform step in parseResponse; while false, transform is never called.
     */
    private boolean transformEnabled;
    /**
     * Package-private flag; while set, parseResponse, handleFailure and XmlResponseHandler deliver
     * no callbacks.
     */
    boolean canceled;

    /**
     * Tries each pattern from getDateFormats in order and returns the first that parses; a
     * ParseException moves on to the next pattern. Because parse accepts a leading match, a
     * shorter pattern listed first can match a longer string and drop its tail. It returns null
     * when no formats are set and throws JsonParseException listing the patterns when none match.
     */
    private class DateDeserializer implements JsonDeserializer<Date> {
        @Override
        public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            if (getDateFormats() == null)
                return null;
            for (String format : getDateFormats()) {
                try {
                    // A new SimpleDateFormat per attempt, so no formatter instance is shared
                    // between threads.
                    return new SimpleDateFormat(format, Locale.US).parse(json.getAsString());
                } catch (ParseException e) {
                    // try the next format
                }
            }
            throw new JsonParseException("Unparseable date: \"" + json.getAsString() + "\". Supported formats: " + Arrays.toString(getDateFormats()));
        }
    }

    private class DateSerializer implements JsonSerializer<Date> {
        @Override
        public JsonElement serialize(Date data, Type typeOfT, JsonSerializationContext context) {
            // With no output format configured the serializer yields null instead of a formatted
            // string.
            if (getDateFormat() != null) {
                return new JsonPrimitive(new SimpleDateFormat(getDateFormat(), Locale.US).format(data));
            }
            return null;
        }
    }

    /**
     * nextString also reads number tokens as text, so both 42 and "42" give 42. An empty string
     * gives null, and "4.5" fails parseInt and surfaces as a JsonSyntaxException.
     */
    private static TypeAdapter<Integer> integerAdapter = new TypeAdapter<Integer>() {
        @Override
        public Integer read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            try {
                String result = in.nextString();
                if ("".equals(result)) return null;
                return Integer.parseInt(result);
            } catch (NumberFormatException e) {
                throw new JsonSyntaxException(e);
            }
        }

        @Override
        public void write(JsonWriter out, Integer value) throws IOException {
            if (value == null) out.nullValue();
            else out.value(value);
        }
    };

    /**
     * Same rules as the integer adapter: 3.5 and "3.5" both give 3.5, "" gives null, and
     * non-numeric text becomes a JsonSyntaxException.
     */
    private static TypeAdapter<Double> doubleAdapter = new TypeAdapter<Double>() {
        @Override
        public Double read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            try {
                String result = in.nextString();
                if ("".equals(result)) return null;
                return Double.parseDouble(result);
            } catch (NumberFormatException e) {
                throw new JsonSyntaxException(e);
            }
        }

        @Override
        public void write(JsonWriter out, Double value) throws IOException {
            if (value == null) out.nullValue();
            else out.value(value);
        }
    };

    /**
     * Accepts JSON booleans, numbers (any nonzero int is true) and strings, where only the exact
     * text "1" is true. So "true" reads as false and 0 reads as false, while nextInt throws on a
     * fractional number such as 1.5.
     */
    private static final TypeAdapter<Boolean> booleanAdapter = new TypeAdapter<Boolean>() {
        @Override
        public Boolean read(JsonReader in) throws IOException {
            JsonToken peek = in.peek();
            switch (peek) {
                case BOOLEAN:
                    return in.nextBoolean();
                case NULL:
                    in.nextNull();
                    return null;
                case NUMBER:
                    return in.nextInt() != 0;
                case STRING:
                    return "1".equals(in.nextString());
                default:
                    // Arrays and objects land here.
                    throw new IllegalStateException("Expected BOOLEAN or NUMBER but was " + peek);
            }
        }

        @Override
        public void write(JsonWriter out, Boolean value) throws IOException {
            if (value == null) out.nullValue();
            else out.value(value);
        }
    };

    /**
     * headers must be null or a Header[]; any other object fails the cast. Each library Header is
     * copied into a DSGHttpHeader. With null headers the two-argument constructor is used, so any
     * response text passed in is not carried.
     */
    @Nullable
    public DSGHttpClientArgs buildClientArgs(int statusCode, @Nullable Object headers, String response) {
        if (headers == null) {
            return new DSGHttpClientArgs(statusCode, null);
        }
        final int size = ((Header[]) headers).length;
        DSGHttpHeader[] result = new DSGHttpHeader[size];
        for (int i = 0; i < size; i++) {
            result[i] = DSGHttpHeader.create(((Header[]) headers)[i].getName(), ((Header[]) headers)[i].getValue());
        }
        return new DSGHttpClientArgs(statusCode, result, response);
    }

    /**
     * No separator is added: base "x/api" with path "users" gives "x/apiusers".
     */
    final String buildUrl(String url) {
        return baseUrl + url;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public boolean isDebug() {
        return debug;
    }

    /**
     * Hook called after the built-in adapters and lenient mode are set, just before the Gson is
     * built.
     */
    protected void configureGson(@NonNull GsonBuilder builder) {
    }

    /**
     * Returning null turns off date handling: the deserializer yields null and the serializer
     * yields null.
     */
    protected String getDateFormat() {
        return null;
    }

    /**
     * Overriding this lets input accept several patterns while output still uses getDateFormat
     * alone.
     */
    protected String[] getDateFormats() {
        return getDateFormat() != null ? new String[]{getDateFormat()} : null;
    }

    /**
     * Builds a fresh Gson on every call, so every parse pays for adapter registration.
     */
    protected Gson createGson() {
        GsonBuilder builder = new GsonBuilder();
        // Registered for both primitive and boxed types so fields of either kind go through the
        // lenient adapters.
        builder.registerTypeAdapter(double.class, doubleAdapter);
        builder.registerTypeAdapter(Double.class, doubleAdapter);
        builder.registerTypeAdapter(int.class, integerAdapter);
        builder.registerTypeAdapter(Integer.class, integerAdapter);
        builder.registerTypeAdapter(Boolean.class, booleanAdapter);
        builder.registerTypeAdapter(boolean.class, booleanAdapter);
        builder.registerTypeAdapter(Date.class, new DateDeserializer());
        builder.registerTypeAdapter(Date.class, new DateSerializer());
        // Lenient mode lets Gson accept non-strict JSON such as unquoted names.
        builder.setLenient();
        configureGson(builder);
        return builder.create();
    }

    /**
     * Success through this path carries null args, so the handler sees no status code or headers.
     */
    protected void handleSuccess(@NonNull Context context, byte[] response, DSGJsonResponseHandler handler, String path, Class<? extends DSGJsonResponse> responseClass) {
        parseResponse(context, response, handler, null, path, responseClass);
    }

    protected void handleFailure(@NonNull Context context, String path, Class<? extends DSGJsonResponse> responseClass, Throwable error, DSGJsonResponseHandler handler, final DSGClientArgs args) {
        // path and responseClass are passed so overrides can use them; here only the handler is
        // notified.
        if (!isCanceled() && handler != null) {
            handler.onError(context, args, error);
        }
    }

    protected DSGJsonResponse parseObject(Class<? extends DSGJsonResponse> responseClass, String responseString) {
        return createGson().fromJson(responseString, responseClass);
    }

    /**
     * Array.newInstance with length 1 serves only to obtain the array class, e.g. Foo gives
     * Foo[].class. The cast to DSGJsonResponse[] holds through array covariance.
     */
    private DSGJsonResponse[] parseArray(Class<? extends DSGJsonResponse> responseClass, String responseString) {
        return createGson().fromJson(responseString, ((DSGJsonResponse[]) Array.newInstance(responseClass, 1)).getClass());
    }

    protected void parseResponse(@NonNull Context context, byte[] response, DSGJsonResponseHandler handler, DSGClientArgs args, String path, Class<? extends DSGJsonResponse> responseClass) {
        // Checked first so a canceled request delivers neither success nor error.
        if (isCanceled()) return;
        if (handler == null) return;
        // Decodes with the platform default charset. No body (status 204) counts as blank.
        String stringResponse = response == null ? "" : new String(response);
        // Any exception from transform is reported to the handler as a ClassCastException, and
        // parsing is skipped.
        if (transformEnabled) {
            try {
                stringResponse = transform(stringResponse, path);
            } catch (Exception e) {
                handler.onError(context, args, new ClassCastException());
                return;
            }
        }
        // With no response class the body is ignored, even if present, and success is reported
        // with a null object.
        if (responseClass == null) {
            handler.onSuccess(null, args);
            return;
        }
        // A blank body yields a new instance from the no-argument constructor. If that
        // construction fails, the failure is logged and the blank text falls through to normal
        // parsing.
        if (Utils.isBlank(stringResponse)) {
            try {
                handler.onSuccess(responseClass.newInstance(), args);
                return;
            } catch (InstantiationException | IllegalAccessException ignored) {
                Log.d(TAG, ignored.getMessage());
            }
        }
        // Array detection looks only at the first character, so text with leading whitespace
        // before "[" is parsed as an object.
        final boolean isArray = stringResponse.startsWith("[");
        try {
            if (isArray) {
                handler.onSuccessList(parseArray(responseClass, stringResponse), args);
            } else {
                handler.onSuccess(parseObject(responseClass, stringResponse), args);
            }
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
            handler.onError(context, args, new ClassCastException());
        }
    }

    /**
     * Identity by default; path lets an override rewrite the text per endpoint before parsing.
     */
    protected String transform(String response, String path) {
        return response;
    }

    /**
     * No-op hook reached from ProgressHandlerAdapter with each progress state.
     */
    public void onProgress(Context context, DSGJsonResponseHandler2.ProgressState state) {
    }

    /**
     * Unlike ResponseHandler, success goes through parseResponse with status and header args, with
     * the response text left null.
     */
    static class ArgsResponseHandler extends AsyncHttpResponseHandler {
        Context context;
        DSGJsonResponseHandler handler;
        String path;
        Class responseClass;
        AbstractHttpClient client;

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e)
        {
            // The error body is decoded with the platform default charset.
            String strError = null;
            if ( errorResponse != null )
                strError = new String( errorResponse );
            client.handleFailure(context, path, responseClass, e, handler, client.buildClientArgs(statusCode, headers, strError));
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] response)
        {
            client.parseResponse(context, response, handler, client.buildClientArgs(statusCode, headers, null), path, responseClass);
        }
    }

    /**
     * Success goes through handleSuccess, so success args are null.
     */
    static class ResponseHandler extends AsyncHttpResponseHandler {
        Context context;
        DSGJsonResponseHandler handler;
        String path;
        Class responseClass;
        AbstractHttpClient client;

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e)
        {
            String strError = null;
            if ( errorResponse != null )
                strError = new String( errorResponse );
            client.handleFailure(context, path, responseClass, e, handler, client.buildClientArgs(statusCode, headers, strError));
        }

        @Override
        public void onProgress(long bytesWritten, long totalSize) {
            super.onProgress(bytesWritten, totalSize);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] response)
        {
            client.handleSuccess(context, response, handler, path, responseClass);
        }
    }

    /**
     * Same flow as ResponseHandler: success passes null args through handleSuccess, while failure
     * carries status, headers and error text.
     */
    static class SameFlowResponseHandler extends AsyncHttpResponseHandler {
        Context context;
        DSGJsonResponseHandler handler;
        String path;
        Class responseClass;
        AbstractHttpClient client;

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e)
        {
            String strError = null;
            if ( errorResponse != null )
                strError = new String( errorResponse );
            client.handleFailure(context, path, responseClass, e, handler, client.buildClientArgs(statusCode, headers, strError));
        }

        @Override
        public void onProgress(long bytesWritten, long totalSize) {
            super.onProgress(bytesWritten, totalSize);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] response)
        {
            client.handleSuccess(context, response, handler, path, responseClass);
        }
    }

    /**
     * Adapts a DSGJsonResponseHandler to DSGJsonResponseHandler2. Progress goes to the client
     * hook, and result callbacks go to the wrapped handler when it is non-null.
     */
    static class ProgressHandlerAdapter implements DSGJsonResponseHandler2 {
        Context context;
        DSGJsonResponseHandler handler;
        AbstractHttpClient client;

        @Override
        public void onProgress(DSGJsonResponseHandler2.ProgressState state) {
            client.onProgress(context, state);
            // Recycled as soon as the client hook returns, so the hook should read what it needs
            // before returning.
            state.recycle();
        }

        @Override
        public void onError(Context context, DSGClientArgs result, Throwable error) {
            if (handler != null) {
                handler.onError(context, result, error);
            }
        }

        @Override
        public void onSuccess(DSGJsonResponse response, DSGClientArgs result) {
            if (handler != null) {
                handler.onSuccess(response, result);
            }
        }

        @Override
        public void onSuccessList(DSGJsonResponse[] response, DSGClientArgs result) {
            if (handler != null) {
                handler.onSuccessList(response, result);
            }
        }
    }

    /**
     * handler is a DSGJsonResponseHandler2, so it also receives progress ticks beside the normal
     * result callbacks.
     */
    static class ProgressResponseHandler extends AsyncHttpResponseHandler {
        Context context;
        DSGJsonResponseHandler2 handler;
        String path;
        Class responseClass;
        AbstractHttpClient client;

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e)
        {
            // Debug output logs the error body and the URL built from baseUrl and path at info
            // level.
            if ( client.isDebug() )
            {
                if ( errorResponse != null )
                {
                    String strRet = new String( errorResponse );
                    Log.i( client.getClass().getName(), strRet );
                }
                Log.i( client.getClass().getName(), client.buildUrl(path) );
            }

            String strError = null;
            if ( errorResponse != null )
                strError = new String( errorResponse );
            client.handleFailure(context, path, responseClass, e, handler, client.buildClientArgs(statusCode, headers, strError));
        }

        @Override
        public final void onProgress(final long bytesWritten, final long totalSize) {
            super.onProgress(bytesWritten, totalSize);

            // The handler is dereferenced on every tick, so this handler needs a non-null handler
            // even though parseResponse tolerates null.
            handler.onProgress(DSGJsonResponseHandler2.ProgressState.obtain(bytesWritten, totalSize));
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] response)
        {
            client.parseResponse(context, response, handler, client.buildClientArgs(statusCode, headers, null), path, responseClass);
        }
    }

    /**
     * Skips JSON parsing and the status and header args entirely; success passes the raw body text
     * and failure passes only the throwable.
     */
    static class XmlResponseHandler extends AsyncHttpResponseHandler {
        DSGXmlResponseHandler xmlHandler;
        AbstractHttpClient client;

        @Override
        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            if (!client.isCanceled()) {
                if (xmlHandler != null) {
                    xmlHandler.onError(throwable);
                }
            }
        }

        @Override
        public void onProgress(long bytesWritten, long totalSize) {
            super.onProgress(bytesWritten, totalSize);
        }

        @Override
        public void onSuccess(int i, Header[] headers, byte[] bytes) {
            if (!client.isCanceled()) {
                if (xmlHandler != null) {
                    // Decoded with the platform default charset.
                    String xmlString = new String(bytes);
                    xmlHandler.onSuccess(xmlString);
                }
            }
        }
    }
}
