/*
 * Mutable data holder for one saved pen: type, name, color and size.
 */
package kr.co.valnero.smartechart.Control.TabletControl;

public class FavoritePenInfo {
    public int penType;
    public String name;
    public int color;
    public float size;
}
