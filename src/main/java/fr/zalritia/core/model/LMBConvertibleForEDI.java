/*
 * Contract for models exported to EDI: conversion maps keyed by float version, base parameters,
 * and extra parameters for a given version.
 */
package fr.zalritia.core.model;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public interface LMBConvertibleForEDI {

    LinkedHashMap<Float, HashMap<String, String>> getConversionMapForEDI(float floatVersion);

    Map<String, Object> addParamsForEDI(float ediVersion);

    Map<String, Object> getParams();

    LinkedHashMap<Float, HashMap<String, String>> initConversionMapsForEDI();

}
