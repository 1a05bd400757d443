/*
 * Computes the distance in metres between two latitude/longitude points on the WGS84 ellipsoid by
 * iterating Vincenty's inverse formula. The loop refines the longitude on the auxiliary sphere
 * until it settles, then a series correction turns the angular separation into a length along the
 * ellipsoid. A result of 0 comes back both for coincident points and when the loop fails to
 * settle, so callers cannot tell those cases apart. main prints three sample distances.
 */
package com.belremex.bdood.helper;

public final class Distance {
    public static double getDistance(double lat1, double lon1, double lat2, double lon2) {
        // convert latitudes to radians
        double lat1Rad = Math.toRadians(lat1);
        double lat2Rad = Math.toRadians(lat2);

        // Vincenty formula for distance on an ellipsoid
        double a = 6378137.0;                                                           // WGS84 semi-major axis
        double b = 6356752.314245;                                                      // WGS84 semi-minor axis
        double f = 0.0033528106647474805;                                               // WGS84 flattening

        // L is the plain longitude difference; lambda starts from it and each pass recomputes it
        // until two passes differ by no more than 1e-12 radians.
        double L = Math.toRadians(lon2 - lon1);
        double U1 = Math.atan((1 - f) * Math.tan(lat1Rad));
        double U2 = Math.atan((1 - f) * Math.tan(lat2Rad));
        double sinU1 = Math.sin(U1);
        double cosU1 = Math.cos(U1);
        double sinU2 = Math.sin(U2);
        double cosU2 = Math.cos(U2);

        double sinLambda, cosLambda, sinSigma, cosSigma, sigma, sinAlpha, cosSqAlpha, cos2SigmaM;
        // iterationLimit is decremented in the loop condition only while lambda is still changing,
        // so the loop makes at most 100 passes.
        double lambda = L, lambdaPrime, iterationLimit = 100;
        do {
            sinLambda = Math.sin(lambda);
            cosLambda = Math.cos(lambda);
            sinSigma = Math.sqrt((cosU2 * sinLambda) * (cosU2 * sinLambda)
                    + (cosU1 * sinU2 - sinU1 * cosU2 * cosLambda) * (cosU1 * sinU2 - sinU1 * cosU2 * cosLambda));
            if (sinSigma == 0) return 0;  // co-incident points
            cosSigma = sinU1 * sinU2 + cosU1 * cosU2 * cosLambda;
            sigma = Math.atan2(sinSigma, cosSigma);
            sinAlpha = cosU1 * cosU2 * sinLambda / sinSigma;
            cosSqAlpha = 1 - sinAlpha * sinAlpha;
            cos2SigmaM = cosSigma - 2 * sinU1 * sinU2 / cosSqAlpha;
            if (Double.isNaN(cos2SigmaM)) cos2SigmaM = 0;  // equatorial line: cosSqAlpha = 0
            double C = f / 16 * cosSqAlpha * (4 + f * (4 - 3 * cosSqAlpha));
            lambdaPrime = lambda;
            lambda = L + (1 - C) * f * sinAlpha * (sigma + C * sinSigma * (cos2SigmaM + C * cosSigma * (-1 + 2 * cos2SigmaM * cos2SigmaM)));

        } while (Math.abs(lambda - lambdaPrime) > 1e-12 && --iterationLimit > 0);

        // The limit reaches 0 only when the decrement ran out before lambda settled; a loop that
        // settles first leaves it above zero.
        if (iterationLimit == 0) return 0;  // formula failed to converge

        // uSq, A and B are the series terms that scale the converged sigma into metres on the
        // ellipsoid; the result is b * A * (sigma - deltaSigma).
        double uSq = cosSqAlpha * (a * a - b * b) / (b * b);
        double A = 1 + uSq / 16384 * (4096 + uSq * (-768 + uSq * (320 - 175 * uSq)));
        double B = uSq / 1024 * (256 + uSq * (-128 + uSq * (74 - 47 * uSq)));
        double deltaSigma = B * sinSigma * (cos2SigmaM + B / 4 * (cosSigma * (-1 + 2 * cos2SigmaM * cos2SigmaM) -
                B / 6 * cos2SigmaM * (-3 + 4 * sinSigma * sinSigma) * (-3 + 4 * cos2SigmaM * cos2SigmaM)));

        return b * A * (sigma - deltaSigma);
    }

    public static void main(String[] args) {
        // The two points differ by 0.000001 degrees on each axis, so the printed distance is well
        // under a metre; the third call spans about 0.06 degrees of latitude and 0.74 of
        // longitude, giving tens of kilometres.
        System.out.println(getDistance(48.154563, 17.072561, 48.154564, 17.072562));
        System.out.println(getDistance(48.154563, 17.072561, 48.158800, 17.064064));
        System.out.println(getDistance(48.148636, 17.107558, 48.208810, 16.372477));
    }
}
