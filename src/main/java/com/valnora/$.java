package com.valnora;

/**
 * Short name of {@link AndPack} for code inside the layer and the app's modules.
 */
public class $ extends AndPack {
}
