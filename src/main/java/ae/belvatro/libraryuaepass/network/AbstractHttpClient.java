package ae.belvatro.libraryuaepass.network;

import ae.belvatro.libraryuaepass.network.handlers.DSGClientArgs;
import ae.belvatro.libraryuaepass.network.handlers.DSGHttpClientArgs;
import ae.belvatro.libraryuaepass.network.handlers.DSGHttpHeader;
import ae.belvatro.libraryuaepass.network.handlers.DSGJsonResponse;
import ae.belvatro.libraryuaepass.network.handlers.DSGJsonResponseHandler;
import ae.belvatro.libraryuaepass.network.handlers.DSGJsonResponseHandler2;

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
    private String baseUrl;
    private boolean debug;
    private boolean transformEnabled;
    boolean canceled;

    /**
     * Tries each format from getDateFormats in order and returns the first that parses. A null
     * format list makes every date null instead of an error.
     */
    private class DateDeserializer implements JsonDeserializer<Date> {
        @Override
        public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            if (getDateFormats() == null)
                return null;
            for (String format : getDateFormats()) {
                try {
                    return new SimpleDateFormat(format, Locale.US).parse(json.getAsString());
                } catch (ParseException e) {
                    // try the next format
                }
            }
            // Reached only when no format matched, which includes an empty format array.
            throw new JsonParseException("Unparseable date: \"" + json.getAsString() + "\". Supported formats: " + Arrays.toString(getDateFormats()));
        }
    }

    /**
     * Writes null when no single format is set. Dates are therefore left out of output unless
     * getDateFormat is overridden.
     */
    private class DateSerializer implements JsonSerializer<Date> {
        @Override
        public JsonElement serialize(Date data, Type typeOfT, JsonSerializationContext context) {
            if (getDateFormat() != null) {
                return new JsonPrimitive(new SimpleDateFormat(getDateFormat(), Locale.US).format(data));
            }
            return null;
        }
    }

    /**
     * Reads through nextString, so quoted numbers such as "42" parse too. An empty string becomes
     * null rather than an error.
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
                // Wrapping makes Gson report a malformed number as a JSON syntax error instead of
                // a raw NumberFormatException.
                throw new JsonSyntaxException(e);
            }
        }

        @Override
        public void write(JsonWriter out, Integer value) throws IOException {
            if (value == null) out.nullValue();
            else out.value(value);
        }
    };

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
     * Any nonzero number reads as true, but only the exact string "1" is true. A string "true"
     * therefore reads as false.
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
                    // nextInt throws on a number that is not an integer, such as 0.5.
                    return in.nextInt() != 0;
                case STRING:
                    return "1".equals(in.nextString());
                default:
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
     * A non-null headers value must be a Header array, or the cast fails. With null headers the
     * response text is not carried into the args.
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
     * Plain concatenation with no separator added: a baseUrl of "/api" plus "v1" gives "/apiv1".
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

    protected void configureGson(@NonNull GsonBuilder builder) {
    }

    protected String getDateFormat() {
        return null;
    }

    /**
     * The default wraps the single format, so overriding only getDateFormat covers both reading
     * and writing.
     */
    protected String[] getDateFormats() {
        return getDateFormat() != null ? new String[]{getDateFormat()} : null;
    }

    /**
     * A fresh Gson is built for every parse.
     */
    protected Gson createGson() {
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(double.class, doubleAdapter);
        builder.registerTypeAdapter(Double.class, doubleAdapter);
        builder.registerTypeAdapter(int.class, integerAdapter);
        builder.registerTypeAdapter(Integer.class, integerAdapter);
        builder.registerTypeAdapter(Boolean.class, booleanAdapter);
        builder.registerTypeAdapter(boolean.class, booleanAdapter);
        // Date needs two registrations because each object handles only one direction.
        builder.registerTypeAdapter(Date.class, new DateDeserializer());
        builder.registerTypeAdapter(Date.class, new DateSerializer());
        builder.setLenient();
        // Runs last so that subclass settings can override the defaults registered above.
        configureGson(builder);
        return builder.create();
    }

    protected void handleSuccess(@NonNull Context context, byte[] response, DSGJsonResponseHandler handler, String path, Class<? extends DSGJsonResponse> responseClass) {
        parseResponse(context, response, handler, null, path, responseClass);
    }

    /**
     * Errors are dropped once the client is canceled or when there is no handler.
     */
    protected void handleFailure(@NonNull Context context, String path, Class<? extends DSGJsonResponse> responseClass, Throwable error, DSGJsonResponseHandler handler, final DSGClientArgs args) {
        if (!isCanceled() && handler != null) {
            handler.onError(context, args, error);
        }
    }

    protected DSGJsonResponse parseObject(Class<? extends DSGJsonResponse> responseClass, String responseString) {
        return createGson().fromJson(responseString, responseClass);
    }

    private DSGJsonResponse[] parseArray(Class<? extends DSGJsonResponse> responseClass, String responseString) {
        // The one-element array exists only to obtain the array class, for example Foo[].class for
        // Foo.
        return createGson().fromJson(responseString, ((DSGJsonResponse[]) Array.newInstance(responseClass, 1)).getClass());
    }

    /**
     * Cancel and handler checks come first, so nothing is decoded for a dropped call. The
     * transform runs before the class and blank checks, so it sees the raw body.
     */
    protected void parseResponse(@NonNull Context context, byte[] response, DSGJsonResponseHandler handler, DSGClientArgs args, String path, Class<? extends DSGJsonResponse> responseClass) {
        if (isCanceled()) return;
        if (handler == null) return;
        // Decodes with the platform default charset. No body (status 204) counts as blank.
        String stringResponse = response == null ? "" : new String(response);
        if (transformEnabled) {
            try {
                stringResponse = transform(stringResponse, path);
            } catch (Exception e) {
                // Any transform failure, and any parse failure below, reaches the handler as a
                // bare ClassCastException, so the cause is lost.
                handler.onError(context, args, new ClassCastException());
                return;
            }
        }
        // A null response class means no body is wanted, and onSuccess receives null.
        if (responseClass == null) {
            handler.onSuccess(null, args);
            return;
        }
        // A blank body yields an empty instance from the no-argument constructor. If construction
        // fails, the body falls through to normal parsing.
        if (Utils.isBlank(stringResponse)) {
            try {
                handler.onSuccess(responseClass.newInstance(), args);
                return;
            } catch (InstantiationException | IllegalAccessException ignored) {
                Log.d(TAG, ignored.getMessage());
            }
        }
        // Only a leading "[" selects array parsing. Whitespace before it sends the body down the
        // object path.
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
     * Applied only when transformEnabled is set, and any exception from it is reported as an
     * error.
     */
    protected String transform(String response, String path) {
        return response;
    }

    public void onProgress(Context context, DSGJsonResponseHandler2.ProgressState state) {
    }
}
