package com.bosch.pai.bearing.algorithm;

import com.bosch.pai.bearing.event.Event;

/**
 * This interface would be implemented by all Algorithm which would have to
 * implement a custom nature as well as the basic process aspect.
 */
@FunctionalInterface
public interface Algorithm {

	/**
	 * Called by the lifecycle handler on a newly constructed instance for each routed event.
	 */
	void process(Event e);
}
