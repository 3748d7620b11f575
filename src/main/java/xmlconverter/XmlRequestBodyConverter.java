/*
 * Serializes a request object to UTF-8 XML in an in-memory buffer and wraps the bytes as a request
 * body labelled application/xml.
 */
package xmlconverter;

import java.io.EOFException;
import java.io.OutputStreamWriter;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;

import org.simpleframework.xml.Serializer;

import retrofit2.Converter;

/**
 * Request body converter for XML format.
 */
final class XmlRequestBodyConverter<T> implements Converter<T, RequestBody> {
    private static final MediaType mediaType = MediaType.parse("application/xml; charset=UTF-8");

    private final Serializer serializer;

    XmlRequestBodyConverter(Serializer serializer) {
        this.serializer = serializer;
    }

    @Override
    public RequestBody convert(T value) throws EOFException {
        Buffer buffer = new Buffer();
        try {
            OutputStreamWriter out = new OutputStreamWriter(buffer.outputStream(), "UTF-8");
            serializer.write(value, out);
            out.flush();
        } catch (Exception e) {
            // Any serializer or encoding failure is rethrown unchecked, with the original as its
            // cause.
            throw new RuntimeException(e);
        }
        // readByteString drains the buffer, so the body holds exactly the bytes written above.
        return RequestBody.create(mediaType, buffer.readByteString());
    }
}
