/*
 * Declares one no-argument refresh method, with no result, for implementers.
 */
package app.changeaddress;

public interface Refreshable {
    void refresh();
}
