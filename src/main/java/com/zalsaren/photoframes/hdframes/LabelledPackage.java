package com.zalsaren.photoframes.hdframes;

/**
 * One saved image in the albums list: its file name as the label and its path as the package name.
 */
public class LabelledPackage {

    private String label;
    private String packageName;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
