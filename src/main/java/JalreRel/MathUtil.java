package JalreRel;

/**
 * Integer fixed-point trigonometry. Angles are 256 to a turn: 0 points right (+x), 64 down (+y),
 * 128 left and 192 up. Any int is taken and wrapped with & 255. Sine and cosine run -1024..1024.
 */
class MathUtil {
    /**
     * sin of 0..64, a quarter wave: entry i is 1024 * sin(i / 256 of a turn).
     */
    static final int[] SINE = {
        0, 25, 50, 75, 100, 125, 150, 175, 200, 224, 249, 273, 297,
        321, 345, 369, 392, 415, 438, 460, 483, 505, 526, 548, 569, 590,
        610, 630, 650, 669, 688, 706, 724, 742, 759, 775, 792, 807, 822,
        837, 851, 865, 878, 891, 903, 915, 926, 936, 946, 955, 964, 972,
        980, 987, 993, 999, 1004, 1009, 1013, 1016, 1019, 1021, 1023, 1024, 1024
    };

    public static int sin(int angle) {
        angle &= 255;
        // The other three quarters mirror the first: 64..128 runs it backwards, and the lower
        // half is the negated upper half.
        if (angle < 64) {
            return SINE[angle];
        }
        if (angle < 128) {
            return SINE[128 - angle];
        }
        if (angle < 192) {
            return -SINE[angle - 128];
        }
        return -SINE[256 - angle];
    }

    public static int cos(int angle) {
        return sin(angle + 64);
    }

    /**
     * Direction from the origin to (dx, dy), 0..255. For example dx 0, dy 5 gives 64, and dx -3,
     * dy -3 gives 160.
     */
    public static int atan2(int dy, int dx) {
        int ax = Math.abs(dx);
        int ay = Math.abs(dy);
        int angle = 0;
        // Steps through the first quarter until angle reaches the direction of (ax, ay), that is
        // while sin * ax < cos * ay.
        while (angle < 64 && SINE[angle] * ax < SINE[64 - angle] * ay) {
            angle++;
        }
        if (dx < 0) {
            angle = 128 - angle;
        }
        if (dy < 0) {
            angle = 256 - angle;
        }
        return angle & 255;
    }
}
