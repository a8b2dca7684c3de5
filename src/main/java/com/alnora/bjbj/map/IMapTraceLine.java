/*
 * Contract shared by the map trace-line renderers, with their gap limit, group size and widths.
 */
package com.alnora.bjbj.map;

public interface IMapTraceLine {
    int Dotted_LINE_WIDTH = 10;
    int LINE_WIDTH = 8;
    long TraceLineSpaceTimer = 5 * 60 * 1000;
    int maxGroupPoints = 50;

    void init(Object object);
    boolean addTracePoint(Object object);
    void draw();
    void clear();
}
