/*
 * Declares an empty interface; implementations need supply no methods.
 */
package app.sdk.beken;

public interface BekenEventSink{

}
