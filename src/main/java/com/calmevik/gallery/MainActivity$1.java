/*
 * Orders albums by folder name with case-sensitive String.compareTo; a null folder name on either
 * side throws NullPointerException.
 */
package com.calmevik.gallery;

import java.util.Comparator;

public class MainActivity$1 implements Comparator<Images_Model> {

    @Override
    public int compare(Images_Model model, Images_Model model1) {
        return model.str_folder.compareTo(model1.str_folder);
    }
}
