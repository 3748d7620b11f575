/*
 * Connects Simple XML to Retrofit. The factory gives Retrofit a request converter that writes
 * objects as XML and a response converter that reads XML into the target class, and both use one
 * shared Serializer.
 */
package xmlconverter;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Factory for serialization/deserialization of XML content.
 */
public final class XmlConverterFactory extends Converter.Factory {
    private final Serializer serializer;
    private final boolean strict;

    private XmlConverterFactory(Serializer serializer, boolean strict) {
        this.serializer = serializer;
        this.strict = strict;
    }

    public static XmlConverterFactory createDefault() {
        return create(new Persister());
    }

    public static XmlConverterFactory create(Serializer serializer) {
        // Rejects null at creation, so both converters can rely on a non-null serializer.
        if (serializer == null) {
            throw new NullPointerException("serializer == null");
        }
        // Factories built here always read in non-strict mode.
        return new XmlConverterFactory(serializer, false);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations,
            Retrofit retrofit) {
        // Only plain classes are handled; a parameterized type such as List<Foo> gets null, and
        // Retrofit then tries the next factory.
        if (!(type instanceof Class<?>)) {
            return null;
        }
        return new XmlRequestBodyConverter<Object>(serializer);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        if (!(type instanceof Class<?>)) {
            return null;
        }
        Class<?> c = (Class<?>) type;
        return new XmlResponseBodyConverter<>(c, serializer, strict);
    }
}
