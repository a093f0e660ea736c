/*
 * Serializable set of price statistics and savings, each -1 until assigned.
 */
package de.garsario.androidapp.Model;

import java.io.Serializable;

public class MyChart implements Serializable {
    public double MaxPrice = -1;
    public double MinPrice = -1;
    public double AvgPrice = -1;
    public double Price = -1;
    public double Saving = -1;
    public double MaxSaving = -1;

    public MyChart() {

    }
}
