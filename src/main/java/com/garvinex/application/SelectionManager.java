/*
 * Holds one shared selection state, a mode string that starts as BROWSE and a list of selected
 * paths; reset restores both.
 */
package com.garvinex.application;

import java.util.ArrayList;

public class SelectionManager {
    private SelectionManager() {
    }

    private String mode = "BROWSE";
    public static SelectionManager instance = new SelectionManager();
    public ArrayList<String> selectedPaths = new ArrayList<>();

    public void reset() {
        mode = "BROWSE";
        selectedPaths.clear();
    }

    public void setMode(String mode) {
        this.mode = mode;
    }


    public String getMode() {
        return mode;
    }
}
