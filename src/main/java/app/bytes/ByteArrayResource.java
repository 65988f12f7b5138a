/*
 * Wraps a byte array as a cache Resource of type byte[], reporting the array's length as its size
 * and releasing nothing on recycle.
 */
package app.bytes;

import common.ResourceUtils;

import app.image.cache.Resource;

public class ByteArrayResource implements Resource<byte[]>{

    private final byte[] data;

    public ByteArrayResource(byte[] data) {
        this.data = ResourceUtils.checkNotNull(data);
    }

    @Override
    public byte[] get() {
        return data;
    }

    @Override
    public Class<byte[]> getResourceClass() {
        return byte[].class;
    }

    @Override
    public int getSize() {
        return data.length;
    }

    /**
     * Nothing to release: this class only keeps a reference to the array and pools nothing.
     */
    @Override
    public void recycle() {

        // nothing to do
    }
}
