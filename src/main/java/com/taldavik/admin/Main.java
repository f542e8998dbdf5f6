package com.taldavik.admin;

import acc.db.accapp.AppMenuBase;

/**
 * An empty subclass whose behaviour comes entirely from AppMenuBase.
 */
public class Main extends AppMenuBase {

}
