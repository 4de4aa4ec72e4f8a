package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart v3.0's Description (no registry here serves MPAndroidChart): the
 * chart's description text, which the project only switches off.
 */
public class Description extends ComponentBase {
}
