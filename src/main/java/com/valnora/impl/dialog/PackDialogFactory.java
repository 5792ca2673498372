package com.valnora.impl.dialog;

import com.andframe.impl.dialog.DialogFactory;

/**
 * The dialog factory of the com.valnora layer; pages replace single dialog kinds (e.g. the text
 * input) by overriding its build methods.
 */
public class PackDialogFactory extends DialogFactory {
}
