/*
 * AssociatedCard plus a public isBindCard flag and a selection flag behind isSelect and setSelect.
 */
package com.raltetec.globalcard.apigw.entity;

public class TempCard extends AssociatedCard {

    public boolean isBindCard;
    private boolean isSelect;

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        this.isSelect = select;
    }
}
