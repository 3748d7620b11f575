/*
 * Reads a response body into an instance of the given class with Simple XML and closes the body in
 * every case.
 */
package xmlconverter;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.simpleframework.xml.Serializer;

import retrofit2.Converter;

/**
 * Response body converter for XML format.
 */
final class XmlResponseBodyConverter<T> implements Converter<ResponseBody, T> {

    private final Class<T> type;
    private final Serializer serializer;
    private final boolean strict;

    XmlResponseBodyConverter(Class<T> type, Serializer serializer, boolean strict) {
        this.type = type;
        this.serializer = serializer;
        this.strict = strict;
    }

    @Override
    public T convert(ResponseBody body) throws IOException {
        try {
            T object = serializer.read(type, body.charStream(), strict);
            // A null result becomes an IllegalStateException, so callers never receive null from a
            // read that succeeded.
            if (object == null) {
                throw new IllegalStateException("Could not deserialize body as " + type);
            }
            return object;
        } catch (RuntimeException | IOException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            // Closing in finally releases the response on success and on failure alike.
            body.close();
        }
    }
}
