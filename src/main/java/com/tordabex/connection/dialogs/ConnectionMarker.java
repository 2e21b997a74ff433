/*
 * An empty interface with no methods, so implementing it adds no behaviour.
 */
package com.tordabex.connection.dialogs;

public interface ConnectionMarker {

}
