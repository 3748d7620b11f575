/*
 * Base for location trackers that hold a TrackerService reference; subclasses supply initialize
 * and shutdown and may use the running flag.
 */
package app.gps.worker;

import com.ut.eld.gpstab.service.TrackerService;

/**
 * Структура построения трекинг-локейшн ретрайдера
 */
public abstract class LocationTracker {

    protected TrackerService service;

    protected boolean running = false;

    public LocationTracker(TrackerService service) {
        this.service = service;
    }

    public abstract void initialize();

    public abstract void shutdown();

}
