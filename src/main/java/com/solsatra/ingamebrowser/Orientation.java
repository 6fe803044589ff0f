/*
 * Maps integer codes 0 to 2 onto orientations; fromInt falls back to GAME for any other code, e.g.
 * 7.
 */
package com.solsatra.ingamebrowser;

enum Orientation {
    GAME(0),
    LANDSCAPE(1),
    PORTRAIT(2);

    Orientation(int value) {
    }

    public static Orientation fromInt(int intValue) {
        switch (intValue) {
            case 0:
                return GAME;
            case 1:
                return LANDSCAPE;
            case 2:
                return PORTRAIT;
            default:
                return GAME;
        }
    }
}
