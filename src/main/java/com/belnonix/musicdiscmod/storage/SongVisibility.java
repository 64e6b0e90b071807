/*
 * PUBLIC songs are visible and burnable to all; PRIVATE ones only to their owner.
 */
package com.belnonix.musicdiscmod.storage;

public enum SongVisibility {
    PUBLIC,
    PRIVATE
}
