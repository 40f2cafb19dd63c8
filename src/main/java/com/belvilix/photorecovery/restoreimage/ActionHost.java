package com.belvilix.photorecovery.restoreimage;

/**
 * Marks the app's screens; it declares no members.
 */
public interface ActionHost {
}
