package com.valmerix.activity;

/**
 * PENDING: the screen's own file is not in the build yet; this empty screen lets its callers
 * compile. Deleted by the work that brings the real one in.
 */
public class TestActivity extends BaseActivity {
    static final String logTag = "TestActivity";
}
