/*
 * Mutable int counter starting at zero, shared by passing the object around.
 */
package app.offline.stream;

public class SeqCounter {
    public int count = 0;
}
