/*
 * Represents an immutable point with finite coordinates for the hull code. It orders points by y
 * and then x, and it gives the turn direction of three points from the sign of a cross product.
 * Each point also carries a comparator that orders other points by polar angle around itself.
 * equals compares exact coordinates, and hashCode hashes the same values.
 */
package com.valvovo.clonedLibrary.materialShadows.hull;

import java.util.Comparator;


public class Point implements Comparable {
    private final double xCoord, yCoord;
    /**
     * Each point gets its own comparator instance, because the inner class reads the enclosing
     * point's coordinates as its pivot.
     */
    public final Comparator<Point> polarComparator = new PolarComparator();
    @Override
    public int compareTo(Object other) { return this.compareYX((Point) other);   }
    
    public Point(double x, double y) {
        if (Double.isInfinite(x) || Double.isInfinite(y))
            throw new IllegalArgumentException("Coordinates must be finite");
        if (Double.isNaN(x) || Double.isNaN(y))
            throw new IllegalArgumentException("Coordinates cannot be NaN");
        // turns -0.0 into 0.0
        if (y == 0.0) y = 0.0;
        if (x == 0.0) x = 0.0;
        // Without this step, 0.0 and -0.0 would be equal under == but get different hashes from
        // Double.hashCode.
        xCoord = x;
        yCoord = y;
    }
    public double getX() {   return xCoord;   }
    public double getY() {   return yCoord;   }    
    /**
     * Returns 1 for a counterclockwise turn, -1 for a clockwise turn and 0 for collinear points.
     * For (0,0), (1,0), (0,1) the product is 1*1-0*0 = 1, so the result is 1.
     */
    static public int orientation(Point p0, Point p1, Point p2) {
        double crossProduct = (p1.xCoord - p0.xCoord) * (p2.yCoord - p0.yCoord)
                - (p1.yCoord - p0.yCoord) * (p2.xCoord - p0.xCoord);
        if (crossProduct < 0.0) return -1;
        if (crossProduct > 0.0) return 1;
        return 0;
    }    
    public int compareYX(Point right) {
        if (yCoord < right.yCoord) return -1;
        if (yCoord > right.yCoord) return  1;
        if (xCoord < right.xCoord) return -1;
        if (xCoord > right.xCoord) return  1;
        return 0;
    }    
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (obj == null) return false;
        if (obj.getClass() != getClass()) return false;
        Point point = (Point) obj;
        return xCoord == point.xCoord && yCoord == point.yCoord;
    }    
    public String toString() {  return "(" + xCoord + ", " + yCoord + ")";   }
    @Override
    public int hashCode() { return  Double.valueOf(xCoord).hashCode() * 31  + Double.valueOf(yCoord).hashCode();  }    
    /**
     * Orders points by angle counterclockwise from the positive x axis around the enclosing point.
     */
    private class PolarComparator implements Comparator {        
        @Override
        public int compare(Object o1, Object o2) {   return comparePolar((Point) o1, (Point) o2);   }
        
        public int comparePolar(Point p0, Point p1) {
            double dx1 = p0.xCoord - xCoord;
            double dy1 = p0.yCoord - yCoord;
            double dx2 = p1.xCoord - xCoord;
            double dy2 = p1.yCoord - yCoord;
            // Points at or above the pivot come before points below it, so the angles run from 0
            // up to, but not including, 360 degrees.
            if      (dy1 >= 0 && dy2 < 0) return -1;
            else if (dy2 >= 0 && dy1 < 0) return 1;
            else if (dy1 == 0 && dy2 == 0) {
                // When both points lie on the pivot's horizontal line, a point to the right (angle
                // 0) comes before one to the left (180 degrees).
                if (dx1 >= 0 && dx2 < 0) return -1;
                else if (dx2 >= 0 && dx1 < 0) return 1;
            }
            // Otherwise the cross product decides. Around (0,0), p0=(1,0) and p1=(0,1) give
            // orientation 1, so (1,0) sorts first. Points at the same angle compare as 0.
            return -orientation(Point.this, p0, p1);
        }        
    }
}
