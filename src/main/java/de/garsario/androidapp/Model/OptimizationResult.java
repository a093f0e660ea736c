/*
 * Serializable counts of changes and stores with savings before and after; the savings default to
 * -1 and the counts to 0.
 */
package de.garsario.androidapp.Model;

import java.io.Serializable;

public class OptimizationResult implements Serializable {
    public int ChangeCount = 0;
    public double SavingsBeforeOptimization = -1;
    public double SavingsAfterOptimization = -1;
    public int StoreCount = 0;

    public OptimizationResult() {
    }

}
