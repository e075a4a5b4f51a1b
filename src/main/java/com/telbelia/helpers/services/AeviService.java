package com.telbelia.helpers.services;

/**
 * Interface that all AeviServices must implement.
 */
public interface AeviService {
}
