package org.telratro.base.businessconnect.pojo;

/**
 * One row of a selection menu (a product family, a tool): its position, the name and description
 * shown, and the key it is looked up by.
 */
public class MenuSelectionObject {

    private int mId;
    private String mName, mDescription, mKey;

    public MenuSelectionObject(int id, String name, String description, String key) {
        this.mId = id;
        this.mName = name;
        this.mDescription = description;
        this.mKey = key;
    }

    public String getName() {
        return mName;
    }

    public String getDescription() {
        return mDescription;
    }
}
