/*
 * Display form of an app entry, with an optional drawable icon and bitmap alongside the name,
 * package and selected flag. It converts back to ApplicationInfo by copying the name, package and
 * selected flag and dropping both images. Unlike ApplicationInfo, equality needs both the package
 * and the name to match. Ordering is by name, ignoring case.
 */
package com.welrozo.flashalerts.model;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public class ApplicationInfoToShow implements Comparable<ApplicationInfoToShow> {
    private String name;
    private String packageName;
    private Drawable icon;
    private Bitmap resource;
    private boolean isSelected;

    /**
     * Leaves name and package null until the setters run, and equals and compareTo both
     * dereference them.
     */
    public ApplicationInfoToShow() {
        isSelected = false;
    }

    public ApplicationInfoToShow(String name, String packageName) {
        this.name = name;
        this.packageName = packageName;
        isSelected = false;
    }


    public Bitmap getResource() {
        return resource;
    }

    public void setResource(Bitmap resource) {
        this.resource = resource;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    @Override
    public boolean equals(Object obj) {

        ApplicationInfoToShow obj1 = (ApplicationInfoToShow) obj;

        // Both package and name must match here, but a copy made by toApplicationInfo compares by
        // package only.
        if (packageName.equals(obj1.getPackageName()) && name.equals(obj1.getName())) {
            return true;
        }

        return false;
    }

    public ApplicationInfo toApplicationInfo() {
        ApplicationInfo applicationInfo = new ApplicationInfo(name, packageName);
        applicationInfo.setSelected(isSelected());
        return applicationInfo;
    }

    @Override
    public int compareTo(ApplicationInfoToShow AppInfo) {
        String strCompare = AppInfo.getName();
        return this.getName().compareToIgnoreCase(strCompare);

    }
}
