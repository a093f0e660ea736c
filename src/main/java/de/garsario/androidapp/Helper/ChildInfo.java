/*
 * Holds the display and state data of one entry: product text, price, validity, count, ids and a
 * seal. The constructor gives every field a non-null default, and each getter and setter reads or
 * writes a single field directly, with no checks.
 */
package de.garsario.androidapp.Helper;

import de.garsario.androidapp.Helper.AppEnum.SealEnum;

public class ChildInfo {

    /**
     * productId is exposed through getRefId and setRefId rather than under its own name.
     */
    private String customerImagePath, productName, price, productId, validity, XY;
    private int mediaId, count, storeId, entrylistId;
    private boolean isUserEntry, isChecked;
    private SealEnum mSealEnum;

    public ChildInfo() {
        productName = "";
        price = "";
        productId = "";
        validity = "";
        entrylistId = 0;
        isUserEntry = false;
        isChecked = false;
        customerImagePath = "";
        // -1 marks mediaId and storeId as unset, unlike entrylistId, which starts at 0.
        mediaId = -1;
        storeId = -1;
        XY = "";
        // A new entry counts as one item until setHowMany changes it.
        count = 1;
        // Starts at Unknown rather than null, but setSealEnum stores whatever it receives, null
        // included.
        mSealEnum = SealEnum.Unknown;
    }

    public String getCustomerImagePath() {
        return customerImagePath;
    }

    public int getEntrylistId() {
        return entrylistId;
    }

    public int getHowMany() {
        return count;
    }

    public int getMediaId() {
        return mediaId;
    }

    public String getPrice() {
        return price;
    }

    public String getProductName() {
        return productName;
    }

    public String getRefId() {
        return productId;
    }

    public SealEnum getSealEnum() {
        return mSealEnum;
    }

    public int getStoreId() {
        return storeId;
    }

    public String getValidity() {
        return validity;
    }

    public String getXY() {
        return XY;
    }

    public boolean isEntryChecked() {
        return isChecked;
    }

    public boolean isUserEntry() {
        return isUserEntry;
    }

    public void setCustomerImagePath(String value) {
        customerImagePath = value;
    }

    public void setEntrylistId(int value) {
        entrylistId = value;
    }

    /**
     * Writes count with no range check, so zero or negative values are stored as given.
     */
    public void setHowMany(int value) {
        count = value;
    }

    public void setIsEntryChecked(boolean value) {
        isChecked = value;
    }

    public void setIsUserEntry(boolean value) {
        isUserEntry = value;
    }

    public void setMediaId(int value) {
        mediaId = value;
    }

    public void setPrice(String value) {
        price = value;
    }

    public void setProductName(String name) {
        productName = name;
    }

    public void setRefId(String value) {
        productId = value;
    }

    public void setSealEnum(SealEnum value) {
        mSealEnum = value;
    }

    public void setStoreId(int value) {
        storeId = value;
    }

    public void setValidity(String date) {
        validity = date;
    }

    public void setXY(String value) {
        XY = value;
    }
}
