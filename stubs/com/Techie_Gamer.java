// Plain stand-in for the native class-initialisation hook that LaunchActivity and MainActivity call
// (not served): initialises nothing.
package com;

public final class Techie_Gamer {
    private Techie_Gamer() {}

    public static void classesInit0(int index) {}
}
