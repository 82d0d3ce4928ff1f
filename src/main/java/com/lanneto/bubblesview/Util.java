/*
 * Lazily created singleton that offers random-number helpers built on Math.random. Its
 * synchronized accessor yields one instance, and clone throws rather than duplicating it.
 */
package com.lanneto.bubblesview;

public class Util {
    private static Util uniqueInstance = null;
    
    private Util() {}
    
    public static synchronized Util sharedInstance() {
        if (uniqueInstance == null)
            uniqueInstance = new Util();
        
        return uniqueInstance;
    }
    
    protected Util clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException("Cloning of singleton is not supported.");
    }
    
    public int rand() {
        // Math.random is in [0, 1), so the truncated result runs from 0 up to Integer.MAX_VALUE -
        // 1.
        return (int)(Math.random() * Integer.MAX_VALUE);
    }
    
    public float randRange(float min, float max) {
        return (float)Math.random() * (max - min) + min;
    }
    
    public float randT() {
        return (float)(Math.random());
    }
}
