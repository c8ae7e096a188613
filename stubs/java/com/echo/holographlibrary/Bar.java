// Replacement for HoloGraphLibrary's Bar, written for this app from its callers: one bar of a
// BarGraph, with its value, the value drawn while the graph animates, the value's text (drawn
// above the bar), the bar's colour, the colour of both texts, and a name drawn under the bar.
package com.echo.holographlibrary;

public class Bar {

    private float value = 0;
    private float animatedValue = 0;
    private String valueString = "";
    private int color = 0;
    private int labelColor = 0;
    private String name = "";

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public float getAnimatedValue() {
        return animatedValue;
    }

    public void setAnimatedValue(float animatedValue) {
        this.animatedValue = animatedValue;
    }

    public String getValueString() {
        return valueString;
    }

    public void setValueString(String valueString) {
        this.valueString = valueString;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getLabelColor() {
        return labelColor;
    }

    public void setLabelColor(int labelColor) {
        this.labelColor = labelColor;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
