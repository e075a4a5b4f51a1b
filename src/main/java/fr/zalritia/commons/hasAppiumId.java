package fr.zalritia.commons;

/**
 * An element that names itself for the UI tests (set as content description).
 */
public interface hasAppiumId {
    String getAppiumId();
}
