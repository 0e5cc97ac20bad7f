/*
 * Holds a float X/Y pair with plain accessors; the fields lack @Expose and are package-private, so
 * same-package code may set them directly.
 */
package com.melnemex.model;

import java.io.Serializable;

public class Point implements Serializable {
    float X;
    float Y;

    public float getX() {
        return X;
    }

    public float getY() {
        return Y;
    }

    public void setX(float x) {
        this.X = x;
    }

    public void setY(float y) {
        this.Y = y;
    }

}
