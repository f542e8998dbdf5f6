/*
 * Subclass of AppMenuBase whose onCreate only forwards to the superclass.
 */
package com.taldavik.account;

import acc.db.accapp.AppMenuBase;

import android.os.Bundle;

public class Main extends AppMenuBase {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
