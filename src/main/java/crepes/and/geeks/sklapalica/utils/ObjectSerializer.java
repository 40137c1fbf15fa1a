/*
 * Serialization writes the object graph into an in-memory byte array and encodes it as Base64 on a
 * single line. Deserialization decodes the string and reads the object back, so it only succeeds
 * on strings made by serialize whose classes still match the current ones.
 */
package crepes.and.geeks.sklapalica.utils;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Turns objects into strings that fit in SharedPreferences (Java serialization in Base64), and
 * back. Null stays null both ways.
 */
public class ObjectSerializer {

    public static String serialize(Serializable object) throws IOException {
        if (object == null)
            return null;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(object);
        // The stream is closed before the bytes are taken, so any data still buffered in the
        // ObjectOutputStream is flushed into the array.
        out.close();
        return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
    }

    public static Object deserialize(String text) throws IOException, ClassNotFoundException {
        if (text == null)
            return null;
        // A string that is not valid Base64 makes decode throw IllegalArgumentException. Bytes
        // that are not a serialization stream make the ObjectInputStream constructor throw an
        // IOException.
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)));
        try {
            return in.readObject();
        } finally {
            in.close();
        }
    }
}
