package cn.renvalor.study.api;

/**
 * Location for pages: start(owner) asks for fixes, which arrive as LocationChangedEvent (or a
 * LocationErrorEvent); stop(owner) ends them once no owner needs them.
 */
public interface LocationService {

    void start(Object owner);

    void stop(Object owner);
}
