/*
 * Returns a clone of the array, or an empty array for null.
 */
package codec;

public abstract class ByteArrays {

    public static byte[] copy(byte[] source) {
        return source == null ? new byte[0] : source.clone();
    }

}
