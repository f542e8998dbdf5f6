/*
 * Main is an empty AppMenuBase subclass that overrides nothing it inherits.
 */
package com.taldavik.pos;

import acc.db.accapp.AppMenuBase;

public class Main extends AppMenuBase {
}
