package kr.co.valnero.smartechart.Common.Utils;

import java.io.File;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

/**
 * Releases what a screen holds before it closes: the drawables of a view tree and the files of a
 * cache directory.
 */
public class RecycleUtils {

    /**
     * Walks the tree from root: drawables are detached from their views (callbacks cleared, image
     * and background set to null) and child views are removed. Bitmaps are not recycled here,
     * because a drawable from resources shares its bitmap with other screens.
     */
    public static void recursiveRecycle(View root) {
        if (root == null)
            return;

        if (root.getBackground() != null) {
            root.getBackground().setCallback(null);
            root.setBackgroundDrawable(null);
        }

        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            int count = group.getChildCount();
            for (int i = 0; i < count; i++) {
                recursiveRecycle(group.getChildAt(i));
            }

            // AdapterView는 removeAllViews를 지원하지 않는다.
            if (!(root instanceof AdapterView)) {
                group.removeAllViews();
            }
        }

        if (root instanceof ImageView) {
            ImageView imageView = (ImageView) root;
            if (imageView.getDrawable() != null) {
                imageView.getDrawable().setCallback(null);
            }
            imageView.setImageDrawable(null);
        }
    }

    /**
     * Deletes everything inside dir (files and sub-directories); dir itself stays.
     */
    public static void clearApplicationCache(File dir) {
        if (dir == null || !dir.isDirectory())
            return;

        File[] children = dir.listFiles();
        if (children == null)
            return;

        for (File child : children) {
            if (child.isDirectory()) {
                clearApplicationCache(child);
            }
            child.delete();
        }
    }
}
