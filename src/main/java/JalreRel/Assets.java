package JalreRel;

/**
 * The texts the screens show. Ticker texts, drawn with the bitmap font, hold only A-Z, 0-9 and
 * spaces.
 */
class Assets {
    /** Name form: its command, its title and the field label */
    static String[] labels = { "OK", "NEW HI SCORE", "NAME" };

    /** Level start title and ticker text, indexed by level 1..3 */
    static String[] levelTitles = { "", "LEVEL 1 THE ROOTS", "LEVEL 2 THE CAVES", "LEVEL 3 THE DUNGEON" };

    /** Level select names, indexed by level 1..3 */
    static String[] levelNames = { "", "ROOTS", "CAVES", "DUNGEON" };

    static String[] helpLines = {
        "2 4 6 8 OR ARROWS: MOVE",
        "1 3 7 9: MOVE ACROSS",
        "5 OR FIRE: SHOOT",
        "0: AUTO FIRE ON / OFF",
        "FULL CHARGE + FIRE: CLEAR",
        "LEFT SOFT KEY OR *: PAUSE",
        "RIGHT SOFT KEY: CHOOSE"
    };

    /** Heading of the hi-score screen */
    static String hiScoreTitle = "HI SCORES";

    static String[] creditsLines1 = { "THE QUEEN HAS FALLEN", "THE HIVE IS SILENT", "THE ROOTS ARE SAFE" };

    static String[] creditsLines2 = { "THANK YOU FOR PLAYING", "THE END" };

    /** The intro's first story scene, three lines at a time */
    static String[] storyLines = {
        "DEEP UNDER THE ROOTS", "A HIVE OF INSECTS WAKES", "AND SWARMS TO THE LIGHT",
        "ONE SMALL SHIP", "IS ALL THAT STANDS", "BETWEEN THEM AND US"
    };

    /** The intro's second story scene */
    static String[] endingLines = {
        "THEIR QUEEN WAITS", "IN THE OLD DUNGEON", "PAST THE CAVES",
        "FLY THROUGH THE ROOTS", "AND THROUGH THE CAVES", "AND FIND HER"
    };

    /** Menu ticker texts, shown in turn */
    static String[] menuTexts = { "UP AND DOWN TURN THE WHEEL", "FIRE CHOOSES", "GOOD LUCK PILOT" };

    /** Level select ticker text */
    static String levelSelectText = "PICK A LEVEL AND PRESS FIRE";

    /** Ticker text for each kill, by enemy */
    static String[] killTexts = {
        "FLY DOWN", "ANT DOWN", "BEETLE DOWN", "MOTH DOWN", "CRICKET DOWN",
        "BIG BUG DOWN", "BEAM BEETLE DOWN", "TURRET DOWN", "WASP DOWN", "CENTIPEDE DOWN",
        "THE QUEEN IS DOWN", "MOTH DOWN", "WASP DOWN", "GUARD DOWN", "SPORE DOWN"
    };

    static String deathText = "SHIP LOST";

    /** Pickup ticker texts, by Player.CMD_* */
    static String[] pickupTexts = {
        "SHIELD", "EXTRA LIFE", "ENERGY FULL", "WEAPON A", "WEAPON B",
        "WEAPON C", "WEAPON D", "HOMING SHOTS", "SCREEN CLEAR"
    };

    static String gameOverText = "GAME OVER";
}
