/*
 * Callback receiving captured picture bytes; Camera1Connector passes null on failure.
 */
package com.jalmeto.cadrage.viewfinder.simulationview.simulationview2.CadrageSimulationViewOld;

public interface ICameraConnectorDelegate {
	void pictureTaken(byte[] image_data);
}
