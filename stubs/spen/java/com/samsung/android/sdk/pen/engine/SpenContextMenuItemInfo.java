package com.samsung.android.sdk.pen.engine;

/**
 * Stand-in (stubs/spen) for the pen SDK's SpenContextMenuItemInfo: one item of the selection's
 * context menu.
 */
public class SpenContextMenuItemInfo {
    final int id;
    final String name;
    final boolean enable;

    public SpenContextMenuItemInfo(int id, String name, boolean enable) {
        this.id = id;
        this.name = name;
        this.enable = enable;
    }
}
