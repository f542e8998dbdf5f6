package com.taldavik.account;

import acc.db.accapp.BaseMainActivity;

import android.os.Bundle;

public class Main extends BaseMainActivity {

    /**
     * Only calls the superclass, so startup behaviour is the same as the base activity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
