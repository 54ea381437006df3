/*
 * Describes one view by its path from the root, its class name, text and position, all taken from
 * the node list ViewPath builds. It turns these into a JSON object, or into the signature that is
 * compared with ConfigManager2 targets.
 */
package com.alnonia.tracker;

import android.view.View;

import java.util.HashMap;

import org.json.JSONObject;

final class ViewElement extends ViewPath
{
    String path;
    String text;
    String index;
    String tagName;

    /**
     * The view must be non-null, since the last node, the view itself, supplies tag, text and
     * index. Every node except the last is written with its index and joined by ">", so a TextView
     * that is the second child of a LinearLayout under a FrameLayout gives
     * FrameLayout{1}>LinearLayout{2}>TextView.
     */
    ViewElement(final View element) {
        super(element);
        final HashMap props = nodes.get(nodes.size() - 1);
        tagName = props.get("tag_name").toString();
        final StringBuilder pathBuilder = new StringBuilder();
        int idx = 1;
        for (final HashMap p : nodes) {
            if (idx == nodes.size()) {
                pathBuilder.append(formatNode(p, true));
            } else {
                pathBuilder.append(formatNode(p, false)).append(">");
            }
            ++idx;
        }
        path = pathBuilder.toString();
        text = props.get("attr__text").toString();
        this.index = props.get("index").toString();
    }

    final JSONObject toJson() {
        final JSONObject config = new JSONObject();
        try {
            config.put("tgpth", path);
            config.put("tgtag", tagName);
            config.put("tgtxt", text);
            config.put("tgidx", index);
        } catch (Exception ex) {
        }
        return config;
    }

    /**
     * Uses the same concatenation as ConfigManager2.Target, so equal fields give equal signatures.
     */
    final String getSignature() {
        String signature = "";
        if (path != null && !path.equals("")) {
            signature = signature + path;
        }
        if (tagName != null && !tagName.equals("")) {
            signature += tagName;
        }
        if (text != null && !text.equals("")) {
            signature += text;
        }
        if (index != null && !index.equals("")) {
            signature += index;
        }
        return signature;
    }
}
