package com.androidnetworking.common;

/**
 * Stands in for Fast Android Networking's request priority. Every request gets its own thread
 * here, so the priority is kept only to match the library's calls.
 */
public enum Priority {
    LOW,
    MEDIUM,
    HIGH,
    IMMEDIATE
}
