/*
 * Place record used as a KdPoint: each instance holds a name, code and latitude/longitude, turned
 * into a unit-sphere x, y, z vector. The overridden comparator, per-axis and full distance methods
 * all work on that vector, so nearness is straight-line distance through the sphere, which ranks
 * places in the same order as great-circle distance.
 */
package com.ut.eld.geocoder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.spatial.KdPoint;

import java.util.Arrays;
import java.util.Comparator;

public class GeoName extends KdPoint<GeoName> {

    public double[] point = new double[3];
    @Nullable
    public String country;
    @Nullable
    public String name;
    @Nullable
    public String code;
    public boolean majorPlace;
    public double latitude;
    public double longitude;

    /**
     * Parses a tab-separated line: field 0 is the name, 1 latitude, 2 longitude and 4 the code.
     * Field 3 is skipped, missing fields keep null or 0.0, and a non-numeric coordinate throws
     * NumberFormatException.
     */
    public GeoName(@NonNull String geoString) {
        String[] splitted = geoString.split("\t");
        int len = splitted.length;
        if (0 < len) {
            this.name = splitted[0];
        }

        if (1 < len) {
            this.latitude = Double.parseDouble(splitted[1]);
        }

        if (2 < len) {
            this.longitude = Double.parseDouble(splitted[2]);
        }

        // Runs after both coordinates are read, so the vector matches the parsed position; with
        // neither read it is (1, 0, 0).
        computeCartesian();

        if (4 < len) {
            this.code = splitted[4];
        }
    }

    /**
     * Builds a query point labelled "Search"; a null argument throws NullPointerException on
     * unboxing.
     */
    public GeoName(Double lat, Double lng) {
        country = "Search";
        name = "Search";
        latitude = lat;
        longitude = lng;
        computeCartesian();
    }

    /**
     * Gives the unit vector for the position; for example, latitude 0 and longitude 90 give about
     * (0, 1, 0).
     */
    private void computeCartesian() {
        point[0] = Math.cos(Math.toRadians(latitude)) *
                Math.cos(Math.toRadians(longitude));
        point[1] = Math.cos(Math.toRadians(latitude)) *
                Math.sin(Math.toRadians(longitude));
        point[2] = Math.sin(Math.toRadians(latitude));
    }

    /**
     * Axes 0, 1 and 2 select the x, y and z comparators; any other axis throws
     * ArrayIndexOutOfBoundsException.
     */
    @Override
    protected Comparator<GeoName> axisComparator(int axis) {
        return GeoNameComparator.values()[axis];
    }

    /**
     * Returns the squared gap along one axis, on the same squared scale as distance().
     */
    @Override
    protected double coordinate(GeoName other, int axis) {
        double delta = point[axis] - other.point[axis];
        return delta * delta;
    }

    /**
     * Squared Euclidean distance between the vectors, left unrooted, which keeps the same ordering
     * as the true distance.
     */
    @Override
    protected double distance(GeoName other) {
        return (point[0] - other.point[0]) * (point[0] - other.point[0])
                + (point[1] - other.point[1]) * (point[1] - other.point[1])
                + (point[2] - other.point[2]) * (point[2] - other.point[2]);
    }

    @Override
    public String toString() {
        return "GeoName{" +
                "name='" + name + '\'' +
                ", country='" + country + '\'' +
                ", code=" + code +
                ", majorPlace=" + majorPlace +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", point=" + Arrays.toString(point) +
                '}';
    }

    /**
     * Each constant compares one vector component, and declaration order matches the axis index.
     */
    protected enum GeoNameComparator implements Comparator<GeoName> {
        x() {
            @Override
            public int compare(GeoName p1, GeoName p2) {
                return Double.compare(p1.point[0], p2.point[0]);
            }
        }, y() {
            @Override
            public int compare(GeoName p1, GeoName p2) {
                return Double.compare(p1.point[1], p2.point[1]);
            }
        }, z() {
            @Override
            public int compare(GeoName p1, GeoName p2) {
                return Double.compare(p1.point[2], p2.point[2]);
            }
        }
    }
}
