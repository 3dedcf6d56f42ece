/*
 * Checks that ConvexHull keeps only corner points, counterclockwise from the lowest-left one, and
 * handles degenerate sets: two equal points give one vertex, and collinear points give the two
 * ends.
 */
package com.valvovo.clonedLibrary.materialShadows.hull;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class ConvexHullTest {
    /**
     * getVertices is iterated into a List so assertEquals can compare it with Arrays.asList.
     */
    private static List<Point> hull(Point... points) {
        List<Point> vertices = new ArrayList<>();
        for (Point point : new ConvexHull(points).getVertices()) vertices.add(point);
        return vertices;
    }

    @Test
    public void hullLeavesOffCollinearAndRepeatedPoints() {
        assertEquals(Arrays.asList(new Point(0, 0), new Point(2, 0), new Point(2, 2), new Point(0, 2)),
                hull(new Point(1, 1), new Point(0, 2), new Point(2, 0), new Point(1, 0), new Point(2, 2),
                        new Point(0, 0), new Point(0, 0), new Point(2, 1), new Point(-0.0, 1)));
        assertEquals(Arrays.asList(new Point(1, 1)), hull(new Point(1, 1), new Point(1, 1)));
        assertEquals(Arrays.asList(new Point(0, 0), new Point(3, 3)),
                hull(new Point(2, 2), new Point(0, 0), new Point(3, 3), new Point(1, 1)));
    }
}
