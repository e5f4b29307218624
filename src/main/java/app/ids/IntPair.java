/*
 * Mutable pair of int fields, each zero until assigned.
 */
package app.ids;

public class IntPair {
    public int first;
    public int second;
}
