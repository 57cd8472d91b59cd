/*
 * Holds a name and waypoint coordinates; ExitPanel treats waypointX -1 as no waypoint.
 */
package unnamed;

class AwardInfo {
    String name;
    int waypointX;
    int waypointY;
    int waypointZ;
}
