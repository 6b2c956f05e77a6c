/*
 * Stand-in for the outside preferences library's value type enum (no registry serves it):
 * only what PreferencesWrapper.getType needs.
 */
package lib.core.preferences.types;

public enum ValueType {
    INTEGER, OTHER
}
