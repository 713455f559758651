package com.prisavia.whereisdrsun;

import android.location.Location;

/**
 * Location subclass that also carries azimuth, inclination and radial distance, all in radians or
 * meters, measured from a reference location.
 */
public class ARLocation extends Location {

    private double azimuth = 0;
    private double inclination = 0;
    private double radialDistance = 0;

    public ARLocation(Location l) {
        super(l);
    }

    public ARLocation(String provider) {
        super(provider);
   
    }
   
    public double getAzimuth() {
        return azimuth;
    }
    /**
     * The setters take float while the fields are double, so a value set this way keeps float
     * precision.
     */
    public void setAzimuth(float azimuth) {
        this.azimuth = azimuth;
    }

    public double getInclination() {
        return inclination;
    }

    public void setInclination(float inclination) {
        this.inclination = inclination;
    }

    public double getRadialDistance() {
        return radialDistance;
    }

    public void setRadialDistance(double radialDistance) {
        this.radialDistance = radialDistance;
    }

    /*
     * We need all the longitudinal and latitudinal difference
     * to get the correct azimuthal position
     */
    public void updateAzimuth(Location ref) {
        if (ref != null) {

	    // Calculate the difference in coordinates as if 
	    // the given location is at (0,0)
            double longitudinalDifference = this.getLongitude() - ref.getLongitude();
            double latitudinalDifference = this.getLatitude() - ref.getLatitude();

	    // Calculate the angle that we would need to offset by 
	    // by taking the inverse tangent
            double possibleAzimuth = (Math.PI * .5d) - Math.atan(latitudinalDifference / longitudinalDifference);

	    // Populate the proper side depending on the difference
	    // in longitude
            if (longitudinalDifference > 0) {
                azimuth = possibleAzimuth;
            } else if (longitudinalDifference < 0) {
                // A negative longitude difference puts the point on the opposite side, so the
                // angle turns by pi. For example, a difference of -1,-1 gives pi/4 + pi = 5pi/4.
                azimuth = possibleAzimuth + Math.PI;
            } else if (latitudinalDifference < 0) {
                azimuth = Math.PI;
            } else if (latitudinalDifference > 0) {
                azimuth = 0;
            }
        }
    }

    public void updateInclination(Location ref) {
        if (ref != null) {

	    // Calculate the the horizontal distance
            double baseDistance = ref.distanceTo(this);

	    // Calculate the the radial distance to the observation altitude
            radialDistance = Math.sqrt(Math.pow(ref.getAltitude() - this.getAltitude(), 2) + Math.pow(baseDistance, 2));

            // Calculate smallest angle and account for it being below the horizontal axis
	    double angle = Math.asin(Math.abs(ref.getAltitude() - this.getAltitude()) / radialDistance);
            // A reference higher than this point gives a negative inclination, meaning the point
            // lies below the horizontal.
            if (ref.getAltitude() > this.getAltitude()) {
                angle = -angle;
            }

            inclination = angle;
        }
    }

    /**
     * Both updates take the same reference. A null reference leaves every angle unchanged.
     */
    public void updateAngles(Location ref) {
        updateAzimuth(ref);
        updateInclination(ref);
    }

}
