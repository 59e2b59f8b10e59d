/*
 * Launcher activity; Capacitor's BridgeActivity supplies all of its behaviour.
 */
package com.talvoro.cryptoapp;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {}
