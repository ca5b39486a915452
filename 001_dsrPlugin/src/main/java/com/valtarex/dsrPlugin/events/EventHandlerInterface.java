/*
 * Contract for turning a trap's specific id and variable bindings into event argument strings.
 */
package com.valtarex.dsrPlugin.events;

import java.util.Map;

public interface EventHandlerInterface {
public String[] getArgsFromTraps(Integer trapId, Map varBindings);
}
