/*
 * Declares the callback that receives a text item's content, whether it is being edited, and its
 * size, bold, italic, underline and colour settings.
 */
package kr.co.valnero.smartechart.Control.Pen;

public interface InsertTextObject {

    void insertTextObject(boolean textEdit, String text, float fontSize, boolean bold, boolean italic, boolean underLine, int color);
}
