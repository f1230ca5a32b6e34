/*
 * Holds one app entry that can be selected, keyed by its package name and sorted by its display
 * name. Equality looks only at the package name, so list lookups and removals match on package
 * alone. Ordering compares names, ignoring case. toApplicationInfoToShow copies the name, package
 * and selected flag into the display form, with no icon.
 */
package com.welrozo.flashalerts.model;

public class ApplicationInfo implements Comparable<ApplicationInfo> {
    private String name;
    private String packageName;
    private boolean isSelected;
    public ApplicationInfo(String name, String packageName) {
        this.name = name;
        this.packageName = packageName;
        isSelected = false;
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

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    @Override
    public boolean equals(Object obj) {

        ApplicationInfo obj1 = (ApplicationInfo) obj;

        // Two entries with the same package but different names count as equal.
        if (packageName.equals(obj1.getPackageName())) {
            return true;
        }

        return false;
    }

    public ApplicationInfoToShow toApplicationInfoToShow() {
        ApplicationInfoToShow applicationInfoToShow = new ApplicationInfoToShow(name, packageName);
        applicationInfoToShow.setIcon(null);
        applicationInfoToShow.setSelected(isSelected());
        return applicationInfoToShow;

    }

    /**
     * Example: "camera" sorts before "Clock" because case is ignored.
     */
    @Override
    public int compareTo(ApplicationInfo AppInfo) {
        String strCompare = AppInfo.getName();
        return this.getName().compareToIgnoreCase(strCompare);
    }
}
