/*
 * Gives concrete simulation views a shared FrameLayout base; subclasses must implement every
 * method of both interfaces.
 */
package com.jalmeto.cadrage.viewfinder.simulationview;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Hilfsklasse, um ein SimulationViewz zu vereinheitlichen
 */
public abstract class AbstractSimulationView extends FrameLayout implements ICadrageSimulationView , ISurfaceExistsObserver{
    public AbstractSimulationView(Context context) {
        super(context);
    }
}
