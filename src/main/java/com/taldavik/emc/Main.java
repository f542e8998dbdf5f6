package com.taldavik.emc;

import acc.db.accapp.BaseMainActivity;

/**
 * An empty subclass whose behaviour comes entirely from BaseMainActivity.
 */
public class Main extends BaseMainActivity {

}
