package com.valnora.activity;

/**
 * Base of the app's main (home) activity: an ApActivity.
 */
public class ApMainActivity extends ApActivity {
}
