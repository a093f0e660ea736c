/*
 * Advertising record with a campaign type and click id, both empty by default, and an optional
 * store and product.
 */
package de.garsario.androidapp.Model.Gallery;

public class ViewMediaAdvertising {

    public String CampaignType = "";
    public String ClickId = "";

    public OtherResellerMedia.Store Store;
    public OtherResellerMedia.Product Product;

}
