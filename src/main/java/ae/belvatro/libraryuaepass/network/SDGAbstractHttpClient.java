/*
 * Builds a Retrofit client on top of an OkHttp client and a Gson converter that tolerates loosely
 * typed JSON. The OkHttp client's interceptor adds basic auth, stored headers and an optional
 * response filter. The constructor builds the interceptor, then the OkHttp client, then Gson, then
 * Retrofit; callers then get service proxies from createService and adjust headers or the filter
 * through the interceptor. Gson reads numbers given as strings, turns empty strings into null,
 * reads 1 as true, parses dates with formats from the subclass, and reads a lone value in a List
 * field as a one-element list. Subclasses add adapters and date formats through getTypeAdapters
 * and getDateFormat(s).
 */
package ae.belvatro.libraryuaepass.network;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public abstract class SDGAbstractHttpClient {

    /**
     * Static, so each construction overwrites it for every instance; each Retrofit object keeps
     * the URL it was built with.
     */
    private static String baseUrl;
    private Retrofit retrofit = null;
    private SDGHttpInterceptor interceptor = null;
    private OkHttpClient client;
    /**
     * Reads through nextString, which takes JSON numbers as well as strings, so 42 and "42" both
     * give 42 and "" gives null. "4.5" or "abc" throws JsonSyntaxException.
     */
    private static TypeAdapter<Integer> integerAdapter = new TypeAdapter<Integer>() {
        @Override
        public Integer read(JsonReader reader) throws IOException {
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull();
                return null;
            }

            try {
                String stringValue = reader.nextString();

                if ("".equals(stringValue)) {
                    return null;
                }

                return Integer.parseInt(stringValue);
            } catch (NumberFormatException e) {
                throw new JsonSyntaxException(e);
            }
        }

        @Override
        public void write(JsonWriter out, Integer value) throws IOException {
            if (value == null) {
                out.nullValue();
                return;
            }

            out.value(value);
        }
    };
    /**
     * Same scheme as the integer adapter: 3.5 and "3.5" both give 3.5, "" gives null, and
     * non-numeric text throws JsonSyntaxException.
     */
    private static TypeAdapter<Double> doubleAdapter = new TypeAdapter<Double>() {
        @Override
        public Double read(JsonReader reader) throws IOException {
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull();
                return null;
            }

            try {
                String stringValue = reader.nextString();
                if ("".equals(stringValue)) {
                    return null;
                }
                return Double.parseDouble(stringValue);
            } catch (NumberFormatException e) {
                throw new JsonSyntaxException(e);
            }
        }

        @Override
        public void write(JsonWriter out, Double value) throws IOException {
            if (value == null) {
                out.nullValue();
                return;
            }
            out.value(value);
        }
    };
    // Also accepts numbers (non-zero is true) and the string "1" as booleans.
    private static final TypeAdapter<Boolean> booleanAdapter = new TypeAdapter<Boolean>() {
        @Override
        public Boolean read(JsonReader reader) throws IOException {
            JsonToken token = reader.peek();

            switch (token) {
                case BOOLEAN:
                    return reader.nextBoolean();
                case NULL:
                    reader.nextNull();
                    return null;
                case NUMBER:
                    return reader.nextInt() != 0;
                case STRING:
                    // Any other string, including "true", reads as false.
                    return "1".equals(reader.nextString());
                default:
                    // Arrays and objects end up here.
                    throw new IllegalStateException("Expected BOOLEAN or NUMBER but was " + token);
            }
        }

        @Override
        public void write(JsonWriter out, Boolean value) throws IOException {
            if (value == null) {
                out.nullValue();
                return;
            }
            out.value(value);
        }
    };

    /**
     * The subclass's getTypeAdapters and getDateFormat(s) overrides first run from this
     * constructor, before the subclass's own fields are set, so they must not depend on those
     * fields.
     */
    public SDGAbstractHttpClient(@NonNull String baseURL, @Nullable String userName, @Nullable String password) {
        if (baseURL.isEmpty()) {
            throw new RuntimeException("baseURL can not be empty");
        }
        baseUrl = baseURL;

        interceptor = new SDGHttpInterceptor(userName, password);
        // The connect timeout is one minute and the read timeout is two minutes; every call goes
        // through the single interceptor.
        client = new OkHttpClient.Builder().addInterceptor(interceptor).connectTimeout(1, TimeUnit.MINUTES).readTimeout(2, TimeUnit.MINUTES).build();

        // Gson gives later registrations precedence, so adapters from getTypeAdapters override
        // these built-in ones for the same class.
        GsonBuilder gsonBuilder = new GsonBuilder().registerTypeAdapterFactory(new ArrayAdapterFactory())
                .registerTypeAdapter(Double.TYPE, doubleAdapter).registerTypeAdapter(Double.class, doubleAdapter)
                .registerTypeAdapter(Integer.TYPE, integerAdapter).registerTypeAdapter(Integer.class, integerAdapter)
                .registerTypeAdapter(Boolean.class, booleanAdapter).registerTypeAdapter(Boolean.TYPE, booleanAdapter)
                .registerTypeAdapter(Date.class, new DateDeserializer()).disableHtmlEscaping().setLenient();
        HashMap<Class, Object> typeAdapters = getTypeAdapters();
        if (typeAdapters != null) {
            for (Class type : typeAdapters.keySet()) {
                gsonBuilder.registerTypeAdapter(type, typeAdapters.get(type));
            }
        }

        // Retrofit tries converters in the order they are added, so String and primitive bodies or
        // results go through the scalars converter and never reach the Gson adapters above.
        retrofit = new Retrofit.Builder().baseUrl(baseUrl).client(client)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gsonBuilder.create())).build();
    }

    /**
     * Stored headers are sent on every later request made through this client; putting an existing
     * key replaces its value.
     */
    public void addHeader(String key, String value) {
        interceptor.putHeader(key, value);
    }

    public void setResponseFilter(SDGHttpResponseFilter responseFilter) {
        interceptor.setResponseFilter(responseFilter);
    }

    public void setHeadersInterceptor(SDGHttpInterceptor.HeadersInterceptor headersInterceptor) {
        interceptor.setHeadersInterceptor(headersInterceptor);
    }

    public <K> K createService(@NonNull Class<K> serviceClass) {
        return retrofit.create(serviceClass);
    }

    /**
     * Keys are classes; values are anything Gson's registerTypeAdapter accepts. This is called
     * once in the constructor and again on every list read.
     */
    protected HashMap<Class, Object> getTypeAdapters() {
        return null;
    }

    protected String getDateFormat() {
        return null;
    }

    /**
     * Tries each format in order with Locale.US and returns the first successful parse. With no
     * formats it returns null, so Date fields stay null. When no format fits it throws
     * JsonParseException listing the formats. Only reading is customized; writing Dates uses
     * Gson's default.
     */
    private class DateDeserializer implements JsonDeserializer<Date> {
        @Override
        public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            if (getDateFormats() == null) {
                return null;
            }

            for (String format : getDateFormats()) {
                try {
                    return new SimpleDateFormat(format, Locale.US).parse(json.getAsString());
                } catch (ParseException e) {
                    // try the next format
                }
            }
            throw new JsonParseException("Unparseable date: \"" + json.getAsString()
                    + "\". Supported formats: " + Arrays.toString(getDateFormats()));
        }
    }

    /**
     * Override to try several formats in order; by default it wraps getDateFormat in a one-element
     * array, or returns null when that is null.
     */
    protected String[] getDateFormats() {
        return getDateFormat() != null ? new String[]{getDateFormat()} : null;
    }

    /**
     * Removes only the stored headers; the Authorization header and headers from a
     * HeadersInterceptor are unaffected.
     */
    public void clearHeaders() {
        interceptor.clearHeaders();
    }

    /**
     * Handles only List or ArrayList whose type argument is a plain class. For a raw List or
     * List<List<X>>, the cast throws, the exception is logged, and null is returned. A null result
     * lets Gson fall back to its own collection handling.
     */
    private final class ArrayAdapterFactory implements TypeAdapterFactory {
        private final String tag = ArrayAdapterFactory.class.getName();

        @SuppressWarnings("unchecked")
        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            ArrayAdapter<?> adapter = null;
            try {
                if ((type.getRawType() == List.class) || (type.getRawType() == ArrayList.class)) {
                    adapter = new ArrayAdapter(
                            (Class<?>) ((ParameterizedType) type.getType()).getActualTypeArguments()[0]);
                }
            } catch (Exception e) {
                Log.d(tag, e.getMessage());
            }
            return (TypeAdapter<T>) adapter;
        }
    }

    /**
     * Elements are read and written by a Gson built inside each call, so nested List fields in the
     * elements go through the same one-element rule.
     */
    private final class ArrayAdapter<T> extends TypeAdapter<List<T>> {
        private Class<T> elementClass;

        public ArrayAdapter(Class<T> elementClass) {
            this.elementClass = elementClass;
        }

        // A single value is read as a one-element list.
        @Override
        public List<T> read(JsonReader in) throws IOException {
            List<T> list = new ArrayList<>();

            // The element Gson is rebuilt on each read with the same settings and subclass
            // adapters as the outer one.
            GsonBuilder gsonBuilder = new GsonBuilder().registerTypeAdapterFactory(new ArrayAdapterFactory()).disableHtmlEscaping().setLenient()
                    .registerTypeAdapter(Double.TYPE, doubleAdapter).registerTypeAdapter(Double.class, doubleAdapter)
                    .registerTypeAdapter(Integer.TYPE, integerAdapter).registerTypeAdapter(Integer.class, integerAdapter)
                    .registerTypeAdapter(Boolean.class, booleanAdapter).registerTypeAdapter(Boolean.TYPE, booleanAdapter)
                    .registerTypeAdapter(Date.class, new DateDeserializer());

            HashMap<Class, Object> typeAdapters = getTypeAdapters();
            if (typeAdapters != null) {
                for (Class type : typeAdapters.keySet()) {
                    gsonBuilder.registerTypeAdapter(type, typeAdapters.get(type));
                }
            }

            Gson gson = gsonBuilder.create();

            // A lone string, number, boolean or object becomes one element, an array gives one
            // element per item, and null gives an empty list rather than null. For example,
            // "tags":"a" gives ["a"] and "tags":null gives [].
            JsonToken token = in.peek();
            if ((token == JsonToken.STRING) || (token == JsonToken.NUMBER) || (token == JsonToken.BOOLEAN) || (token == JsonToken.BEGIN_OBJECT)) {
                // elementClass drives conversion, so with Integer elements the string "5" passes
                // through integerAdapter and becomes 5.
                list.add(gson.fromJson(in, this.elementClass));
            } else if (token == JsonToken.BEGIN_ARRAY) {
                in.beginArray();
                while (in.hasNext()) {
                    list.add(gson.fromJson(in, this.elementClass));
                }
                in.endArray();
            } else if (token == JsonToken.NULL) {
                in.nextNull();
            }
            return list;
        }

        @Override
        public void write(JsonWriter out, List<T> value) throws IOException {
            // This Gson omits the subclass adapters from getTypeAdapters, so written elements use
            // only the built-in ones.
            Gson gson = new GsonBuilder().registerTypeAdapterFactory(new ArrayAdapterFactory()).disableHtmlEscaping().setLenient()
                    .registerTypeAdapter(Double.TYPE, doubleAdapter).registerTypeAdapter(Double.class, doubleAdapter)
                    .registerTypeAdapter(Integer.TYPE, integerAdapter).registerTypeAdapter(Integer.class, integerAdapter)
                    .registerTypeAdapter(Boolean.class, booleanAdapter).registerTypeAdapter(Boolean.TYPE, booleanAdapter)
                    .registerTypeAdapter(Date.class, new DateDeserializer()).create();

            if (value == null) {
                out.nullValue();
                return;
            }
            out.beginArray();
            for (T item : value) {
                // Each item is written by its runtime class, so a subclass element writes its own
                // fields; null items become JSON null.
                if (item == null) out.nullValue();
                else gson.toJson(item, item.getClass(), out);
            }
            out.endArray();
        }
    }
}
