/*
 * Holds one response's data as bytes or a stream, with length, type and flags.
 */
package app.offline.stream;

import java.io.InputStream;

public class ResponseData {
    public long length;
    public InputStream stream;
    public byte[] body;
    public boolean cached;
    public String contentType;
    public boolean complete;
}
