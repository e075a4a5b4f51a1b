package com.valvidex.fcc.helper;

/**
 * Represent the direction where the denomination has been moved
 */
public enum Direction {
    /**
     * InOut covers a denomination moved both ways in one operation.
     */
    In,Out,InOut
}
