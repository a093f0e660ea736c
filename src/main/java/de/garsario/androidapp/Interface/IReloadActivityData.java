/*
 * Implemented by screens that can load their data again on request.
 */
package de.garsario.androidapp.Interface;

/**
 * A screen that loads its data again, e.g. after the location changed.
 */
public interface IReloadActivityData {
    void reloadData();
}
