package com.brivetor.device.enums;

/**
* Only English is supported now.
**/
public enum Language {
    /**
     * The sole constant; callers cannot select any other language.
     */
    ENGLISH
}
