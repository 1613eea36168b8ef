/*
 * Converts byte and boolean column values into BSON Binary values, turning null bytes into an
 * empty Binary.
 */
package t3.sqlnosql;

import org.bson.types.Binary;

class BinaryConverter extends ValueConverter {
    @Override
    public Object fromBytes(byte[] bytes) {
        return bytes != null ? new Binary(bytes) : new Binary(new byte[]{});
    }

    @Override
    public Object fromBool(Boolean boleen) {
        // A boolean becomes a single byte, 1 for true and 0 for false.
        return this.fromBytes(new byte[]{(byte) (boleen ? 1 : 0)});
    }
}
