/*
 * Base overlay whose update and draw do nothing. It remembers one BubblesView, and isView compares
 * against it by reference.
 */
package com.lanneto.bubblesview;

public class Overlay {
    private BubblesView view;
    
    public Overlay() {}
    
    public void update(double dt) {}

    public void draw(float[] projectionMatrix) {}
    
    public boolean isView(BubblesView view) { return this.view == view; }
    public boolean hasView() { return view != null; }
    public void setView(BubblesView view) { this.view = view; }
}
