/*
 * Computes the convex hull of a point set with a Graham scan. The points are copied and sorted
 * lowest first, then ordered by polar angle around the lowest point. A deque used as a stack keeps
 * only the points that make counterclockwise turns. getVertices reads the deque back in
 * counterclockwise order, starting at the lowest point, and isConvex re-checks that order.
 */
package com.valvovo.clonedLibrary.materialShadows.hull;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.Stack;


public class ConvexHull {
   private Deque<Point> stack;
   
   // Graham scan: start from the lowest point, visit the rest by polar angle around it
   public ConvexHull(Point[] points) {
       this.stack = new ArrayDeque<>();
       int numberOfPoints = points.length;
       Point[] pointList = new Point[numberOfPoints];
       
       System.arraycopy(points, 0, pointList, 0, numberOfPoints);
       // Sorting by y and then x through compareTo puts the lowest, leftmost point at index 0. An
       // empty array therefore fails at pointList[0].
       Arrays.sort(pointList);
       
       // Only indices 1 onward are re-sorted by angle around the lowest point. Object sorts in
       // Arrays are stable, so points at the same angle keep their y-then-x order, nearer ones
       // first.
       Arrays.sort(pointList, 1, numberOfPoints, pointList[0].polarComparator);     
       
       stack.push(pointList[0]);
       int firstPoint = 1;
       while (firstPoint < numberOfPoints && pointList[0].equals(pointList[firstPoint])) firstPoint++;
       // When every point equals the lowest, the hull is that single point.
       if (firstPoint == numberOfPoints) return;
       
       int secondPoint = firstPoint + 1;
       while (secondPoint < numberOfPoints && Point.orientation(pointList[0], pointList[firstPoint], pointList[secondPoint]) == 0) secondPoint++;
       // Of the run of points collinear with the first two, only the last and farthest is pushed.
       stack.push(pointList[secondPoint - 1]);
       for (int i = secondPoint; i < numberOfPoints; i++) {
           Point top = stack.pop(); 
           // This loop pops while the turn is clockwise or straight. With stack A(0,0), B(4,0),
           // top P(3,1) and next Q(4,4), orientation(B,P,Q) is (-1)(4)-(1)(0) = -4, so P goes.
           // orientation(A,B,Q) is 16, so B is pushed back, followed by Q.
           while (Point.orientation(stack.peek(), top, pointList[i]) <= 0)
               top = stack.pop();
           stack.push(top);
           stack.push(pointList[i]);
       }       
       // The assert runs only when assertions are enabled with -ea.
       assert isConvex();
   }
   public Iterable<Point> getVertices() {
        Stack<Point> vertices = new Stack<>();
        // Iterating the deque starts at the most recent push, so inserting each point at index 0
        // restores push order.
        for (Point point : stack)
            vertices.add(0, point);
        return vertices;
    }    
   private boolean isConvex() {
        int hullSize = stack.size();
        if (hullSize <= 2) return true;
        Point[] hull = new Point[hullSize];
        int iteratorIndex = 0;
        for (Point point: getVertices()) {
            hull[iteratorIndex] = point;
            iteratorIndex++;
        }
        for (iteratorIndex = 0; iteratorIndex < hullSize; iteratorIndex++) {
            // The modulo wraps the last two triples around to the start of the hull.
            int orientation = Point.orientation(hull[iteratorIndex], hull[(iteratorIndex+1) % hullSize], hull[(iteratorIndex+2) % hullSize]);
            if (orientation <= 0) return false;
        }
        return true;
    }    
}
