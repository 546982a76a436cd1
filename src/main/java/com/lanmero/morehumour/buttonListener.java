/*
 * Handles view clicks with an onClick body that takes no action.
 */
package com.lanmero.morehumour;

import android.view.View;

public class buttonListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {

    }

}
