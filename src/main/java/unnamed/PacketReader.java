package unnamed;

/**
 * Reads the payload of one received frame in the order the handlers ask for it. Scalars come
 * high byte first, like Tools.writeShort/writeInt build them; a string is a short byte length
 * and then UTF-16BE characters, like Tools.writeStringBE. The bytes are copied because NetClient
 * fills the same buffer with the next frame while a reader may be kept (a pending battle).
 */
public class PacketReader
{
    private byte[] data;
    private int position;
    
    public PacketReader(final byte[] data, final int length) {
        this.data = new byte[length];
        System.arraycopy(data, 0, this.data, 0, length);
    }
    
    public PacketReader(final PacketReader other) {
        this.data = other.data;
        this.position = other.position;
    }
    
    public byte readByte() {
        return this.data[this.position++];
    }
    
    public int readUnsignedByte() {
        return this.data[this.position++] & 0xFF;
    }
    
    public short readShort() {
        return (short)this.readUnsignedShort();
    }
    
    public int readUnsignedShort() {
        final int high = this.data[this.position] & 0xFF;
        final int low = this.data[this.position + 1] & 0xFF;
        this.position += 2;
        return high << 8 | low;
    }
    
    public int readInt() {
        return this.readUnsignedShort() << 16 | this.readUnsignedShort();
    }
    
    public int readIntLE() {
        int value = 0;
        for (int i = 3; i >= 0; --i) {
            value = value << 8 | (this.data[this.position + i] & 0xFF);
        }
        this.position += 4;
        return value;
    }
    
    public String readString() {
        final int bytes = this.readUnsignedShort();
        final char[] chars = new char[bytes / 2];
        for (int i = 0; i < chars.length; ++i) {
            chars[i] = (char)this.readUnsignedShort();
        }
        this.position += bytes & 1;
        return new String(chars);
    }
    
    public void skip(final int count) {
        this.position += count;
    }
    
    public int getPosition() {
        return this.position;
    }
    
    public void setPosition(final int position) {
        this.position = position;
    }
}
