package com.fenvolin.jalbelor.base.util;

/**
 * The module a user statistic belongs to.
 */
public enum LogModule {
    SCANCODE
}
