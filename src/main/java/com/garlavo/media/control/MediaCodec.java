/*
 * Static helpers that pass decoder component names and device models to NeuPlayer's blacklists;
 * the array and collection forms add each element in order and ignore a null container.
 */
package com.garlavo.media.control;

import android.text.TextUtils;

import com.garlavo.media.core.NeuPlayer;

import java.util.Collection;

public final class MediaCodec
{
    private MediaCodec() {
        // should not be instance.
    }

    /**
     * Each name is passed on as is, with no null or empty check here.
     */
    public static void addOMXBlacklist(String component)
    {
        NeuPlayer.addOMXBlacklist(component);
    }

    public static void addOMXBlacklist(String[] components)
    {
        if (components != null) {
            for (String component : components) {
                addOMXBlacklist(component);
            }
        }
    }

    public static void addOMXBlacklist(Collection<String> components)
    {
        if (components != null) {
            for (String component : components) {
                addOMXBlacklist(component);
            }
        }
    }

    /**
     * Both strings must be non-empty, otherwise the pair is dropped without notice.
     */
    public static void addModelBlacklist(String manufacturer, String model)
    {
        if (!TextUtils.isEmpty(manufacturer) && !TextUtils.isEmpty(model)) {
            NeuPlayer.addModelBlacklist(manufacturer, model);
        }
    }
}
